/*
 * Stores and reads PdfModel rows through PdfDatabase, passing the application context from
 * MyApplication on every call. Rows are matched by file name, and delete and read also match on
 * userFlag. Values are placed into SQL text only after escapeSql doubles their quotes. The cursor
 * helpers turn query results into PdfModel objects.
 */
package com.jalvirix.common.misc;

import android.content.Context;
import android.database.Cursor;

import com.jalvirix.dao.PdfDatabase;
import com.jalvirix.entities.PdfModel;
import com.jalvirix.ui.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class PdfModelDao {

	/**
	 * 保存PdfMedel信息
	 */
	public static void savePdfModel(PdfModel model) {
		Context context = MyApplication.getAppContext();
		PdfDatabase.save(context, model);
	}

	public static void deletePdfModel(String pdfKey, String userFlag) {

		String deleteSql = "delete from PdfModel WHERE userFlag='" + escapeSql(userFlag)
				+ "' and fileName='" + escapeSql(pdfKey) + "'";

		Context context = MyApplication.getAppContext();
		PdfDatabase.deleteWhere(context, deleteSql);
	}

	/**
	 * 保存PDF的密钥
	 */
	public static void savePdfKey(String fileName, String jiaMi) {

		PdfModel model = new PdfModel(fileName, "1", jiaMi);

		Context context = MyApplication.getAppContext();

		// The lookup uses the file name only, not userFlag. The found row's id is copied onto the
		// new model so that the update targets that row.
		PdfModel pdfModel = PdfDatabase.findOne(context, "filename='" + escapeSql(fileName)
				+ "'", null, false);

		model.id = pdfModel.id;

		PdfDatabase.update(context, model, "jiaMi");

	}

	public static String getPdfKey(String fileName, String userFlag) {

		Context context = MyApplication.getAppContext();

		PdfModel pdfModel = PdfDatabase.findOne(context, "userFlag='" + escapeSql(userFlag)
				+ "' and fileName='" + escapeSql(fileName) + "'", null, false);

		if (pdfModel != null) {
			return pdfModel.getJiaMi();
		}

		// An empty string, not null, tells the caller that no matching row exists.
		return "";
	}

	protected static PdfModel cursorToModel(Cursor cursor) {
		PdfModel pdfModel = new PdfModel();

		// Column 0 is skipped and only columns 1 and 2 are read, so the returned model has a file
		// name and jiaMi but no id set here.
		pdfModel.setFileName(cursor.getString(1));
		pdfModel.setJiaMi(cursor.getString(2));

		return pdfModel;
	}

	protected static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	protected static List<PdfModel> cursorToList(Cursor cursor) {
		List<PdfModel> uploadCacheInfos = new ArrayList<PdfModel>();
		if (cursor != null) {

			// Walks from the first row until past the last. The cursor stays open, and closeCursor
			// is the separate step that closes it.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PdfModel uploadCacheInfo = cursorToModel(cursor);
				uploadCacheInfos.add(uploadCacheInfo);
				cursor.moveToNext();
			}
		}
		return uploadCacheInfos;
	}

	// Doubles single quotes so the value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		// String.valueOf turns a null argument into the text null instead of throwing. For
		// example, a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}
}
