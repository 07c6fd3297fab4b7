package net.lorsavo.protocol;

/**
 * The position of the mouse pointer
 */
public class NEWMOUSEPOINTER extends MESSAGE {

	/**
	 * Default to 0 when never set; decoding fills them from DATASET.X and DATASET.Y.
	 */
	private int x;
	private int y;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}
}
