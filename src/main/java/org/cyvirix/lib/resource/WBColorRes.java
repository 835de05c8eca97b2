/*
 * A WBRes that carries one colour as an int, zero until setColor is called.
 */
package org.cyvirix.lib.resource;

/** A resource that is a plain colour. */
public class WBColorRes extends WBRes {
	private int color;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
