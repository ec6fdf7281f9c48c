/*
 * Queries DoctorActivity's doctors again by the active filter: by the selected calendar day when
 * the time tab is selected, otherwise by expert.
 */
package com.jalvirix.ui.activity.registration;

import com.jalvirix.R;

class ScheduleDateTask implements Runnable {

	final DoctorActivity activity;

	ScheduleDateTask(DoctorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.findViewById(R.id.tv_time).isSelected()) {
			// 按天又查询，获取选择的天时间对象
			int year = activity.calendarAdapter.getYearOf(activity.selectedDayIndex);
			int month = activity.calendarAdapter.getMonthOf(activity.selectedDayIndex);
			String day = activity.dayLabels[activity.selectedDayIndex];
			// The parts are joined with "-" as they are, with no zero padding added here: month 3
			// and a day label of "5" end in "-3-5".
			activity.requestDoctorsByDate(year + "-" + month + "-" + day);
		} else {
			// 按专家又查询
			activity.requestDoctorsByExpert();
		}
	}
}
