/*
 * A link area pointing to a page in another file, with a flag for opening it in a new window;
 * visitors receive it through visitRemote.
 */
package com.model;

public class LinkInfoRemote extends LinkInfo
{
	public final String fileSpec;
	public final int    pageNumber;
	public final boolean newWindow;

	public LinkInfoRemote(float l, float t, float r, float b, String f, int p, boolean n) {
		super(l,t,r,b);
		fileSpec = f;
		pageNumber = p;
		newWindow = n;

	}
	
	@Override
	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitRemote(this);
	}
}
