package com.jalvirix.entities;

/**
 * A downloaded PDF file: jiaMi is "0" until the file has been encrypted, userFlag the user it belongs to.
 */
public class PdfModel {

	public int id;
	public String fileName;
	public String jiaMi;
	public String userFlag;

	public PdfModel() {
	}

	public PdfModel(String fileName, String jiaMi, String userFlag) {
		this.fileName = fileName;
		this.jiaMi = jiaMi;
		this.userFlag = userFlag;
	}

	public String getJiaMi() {
		return jiaMi;
	}

	public void setJiaMi(String jiaMi) {
		this.jiaMi = jiaMi;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
