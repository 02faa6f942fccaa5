/*
 * Relationship is a SortableItem that implements LabelSupport.Labeled, returning its name from
 * getABCD and a fixed 0 from getABC.
 */
package com.gardedor.define.bean;

import com.valsafen.apphelp.db.orm.annotation.Table;
import com.gardedor.define.label.LabelSupport;

@Table
public class Relationship extends SortableItem implements LabelSupport.Labeled {

	public Relationship() {
		super();
	}

	@Override
	public String getABCD() {
		return super.getName();
	}

	@Override
	public int getABC() {
		return 0;
	}

}
