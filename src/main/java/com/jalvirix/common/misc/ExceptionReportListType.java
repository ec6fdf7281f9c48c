/*
 * Gson type token for an ArrayList of ExceptionReport, used by parseExceptionReportList.
 */
package com.jalvirix.common.misc;

import com.google.gson.reflect.TypeToken;
import com.jalvirix.entities.ExceptionReport;

import java.util.ArrayList;

final class ExceptionReportListType extends TypeToken<ArrayList<ExceptionReport>> {
		
	}
