/*
 * Base for a Runnable that carries one engine event, fixed at construction: a type, a time, three
 * ints and four floats, in the order of JNILib.utopiaAddEvent's parameters. Subclasses must supply
 * run.
 */
package com.eldelia.UtopiaGL;

abstract class EventRunnable implements Runnable
{
	protected final int type;
	protected final long time;
	protected final int nParam1;
	protected final int nParam2;
	protected final int nParam3;
	protected final float fParam1;
	protected final float fParam2;
	protected final float fParam3;
	protected final float fParam4;

	EventRunnable(int type, long time, int nParam1, int nParam2, int nParam3, float fParam1, float fParam2, float fParam3, float fParam4)
	{
		this.type = type;
		this.time = time;
		this.nParam1 = nParam1;
		this.nParam2 = nParam2;
		this.nParam3 = nParam3;
		this.fParam1 = fParam1;
		this.fParam2 = fParam2;
		this.fParam3 = fParam3;
		this.fParam4 = fParam4;
	}
}
