/*
 * JAXB binding of the records element. Each record child becomes one entry of records_list, in
 * file order. The list starts empty, so no children give an empty list, not null.
 */
package com.selvevio.licenseManager.v2.license;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binding for the <records> element of a licence: its <record> children.
 */
@XmlRootElement(name = "records")
public class Records implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Record> records_list = new ArrayList<Record>();

	/**
	 * No wrapper element: each record sits directly under records.
	 */
	@XmlElement(name = "record")
	public void setRecords_list(List<Record> records_list) {
		this.records_list = records_list;
	}

	public List<Record> getRecords_list() {
		return records_list;
	}
}
