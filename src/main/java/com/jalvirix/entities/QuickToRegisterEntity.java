package com.jalvirix.entities;

import android.content.Context;
import com.jalvirix.dao.QuickToRegisterDao;
import java.util.Collections;

/**
 * A booking offered for quick registration again (parsed with Gson).
 */
public class QuickToRegisterEntity {

	public int id;
	public String mid;
	public String reghistoryid;
	public String hospitalid;
	public String hospitalname;
	public String doctorid;
	public String realname;
	public String regdate;
	public String regtime;

	/**
	 * Saves this quick booking, or updates the named columns of the stored one with the same reghistoryid.
	 */
	public void store(Context context, String... columns) {
		for (QuickToRegisterEntity old : QuickToRegisterDao.findAll(context)) {
			if (old.reghistoryid != null && old.reghistoryid.equals(reghistoryid)) {
				id = old.id;
				QuickToRegisterDao.update(context, this, columns);
				return;
			}
		}
		QuickToRegisterDao.saveAll(context, Collections.singletonList(this));
	}
}
