/*
 * Copies collectEntity into the detail screen's views. Title, author and read count are shown as
 * given. The collect label and the like icon's state come from "0"/"1" flags, and like and share
 * counts are shown in a short form.
 */
package com.jalvirix.ui.activity.user;

class MyCollectInfoBindTask implements Runnable {

    final MyCollectInfoDetail detail;

    MyCollectInfoBindTask(MyCollectInfoDetail detail) {
        this.detail = detail;
    }

    @Override
    public void run() {
        detail.titleText.setText(detail.collectEntity.bsTitle);
        detail.sourceText.setText(detail.collectEntity.bsAuthor);
        detail.readCountText.setText(detail.collectEntity.bsCountOfRead);

        // A flag other than "0" or "1" leaves the label, and below the icon, as they were.
        if (detail.collectEntity.bsIsCollected.equals("0")){
            detail.completeText.setText("收藏");
        }
        else if (detail.collectEntity.bsIsCollected.equals("1")){
            detail.completeText.setText("取消收藏");
        }
        if (detail.collectEntity.bsIsAgreed.equals("0")) {
            detail.zanIcon.setSelected(false);
        }
        else if (detail.collectEntity.bsIsAgreed.equals("1")) {
            detail.zanIcon.setSelected(true);
        }
        // Counts are strings. From 10000 up they are divided by 10000 and shown with one decimal
        // plus 万, so "12345" becomes 1.2万. A non-numeric count makes parseFloat throw
        // NumberFormatException.
        if (Float.parseFloat(detail.collectEntity.bsCountOfAgree) >= 10000) {
            float zansf = Float.parseFloat(detail.collectEntity.bsCountOfAgree) / 10000;
            detail.zanText.setText(String.format("%.1f", zansf) + "万");
        } else {
            detail.zanText.setText(detail.collectEntity.bsCountOfAgree);
        }
        if (Float.parseFloat(detail.collectEntity.bsCountOfShare) >= 10000) {
            float countOfsharef = Float.parseFloat(detail.collectEntity.bsCountOfShare) / 10000;
            detail.shareText.setText(String.format("%.1f", countOfsharef) + "万");
        } else {
            detail.shareText.setText(detail.collectEntity.bsCountOfShare);
        }
    }
}
