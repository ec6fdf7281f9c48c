package com.jalvirix.entities;

import android.content.Context;
import com.jalvirix.dao.RegisterHospitalDao;
import java.io.Serializable;
import java.util.Collections;

/**
 * A booking of the user (parsed with Gson).
 */
public class MyRegisterHospitalEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String mid;
	public String reghistoryid;
	public String reserveid;
	public String hospitalid;
	public String hospitalname;
	public String departmentname;
	public String doctorname;
	public String doctorrank;
	public String isexpert;
	public String realname;
	public String regdate;
	public String regtime;
	public int status;
	public String password;
	public String treatmentnotice;

	/**
	 * Saves this booking, or updates the named columns of the stored one with the same reghistoryid.
	 */
	public void store(Context context, String... columns) {
		for (MyRegisterHospitalEntity old : RegisterHospitalDao.findAll(context)) {
			if (old.reghistoryid != null && old.reghistoryid.equals(reghistoryid)) {
				id = old.id;
				RegisterHospitalDao.update(context, this, columns);
				return;
			}
		}
		RegisterHospitalDao.saveAll(context, Collections.singletonList(this));
	}
}
