/*
 * Holds one layout variation of a style format: its variation number, rank, selection condition
 * and a Vector of FormatLayoutAttribute objects, all filled through setters by
 * FormatLayoutListReader.
 */
package com.wm.g11n.text.formatter;

import java.util.Vector;

public class FormatLayout {

    protected FormatLayout() {}

    protected FormatLayout(Vector fmtLayoutAttributes) {}


    public final int getRank() {
         return this._rank;
     }

	private int _rank;
    private String _selectionCondition;
    private int _variationNumber;

    public final String getSelectionCondition() {
         return this._selectionCondition;
     }


     public final int getVariationNumber() {
         return this._variationNumber;
    }

	protected FormatLayoutAttribute[] formatLayoutAttributes;
    /**
     * FormatLayoutListReader sets this to the variation's attributes in reverse file order; it
     * stays null until then.
     */
    private Vector _fmtLayoutAttrbutes = null;

	public Vector getFormatLayoutAttributes() {
		return _fmtLayoutAttrbutes;
	}

	public void setFormatLayoutAttributes(Vector layoutAttributes) {
		this._fmtLayoutAttrbutes = layoutAttributes;
	}

	public void setSelectionCondition(String cond) {
		_selectionCondition = cond;
	}

	public void setVariationNumber(int number) {
		_variationNumber = number;
	}

	public void setRank(int rank) {
		_rank = rank;
	}

}
