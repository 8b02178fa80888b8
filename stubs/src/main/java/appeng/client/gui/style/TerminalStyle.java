// Stand-in for AE2's TerminalStyle: only the members the stand-in MEStorageScreen uses.
package appeng.client.gui.style;

/** A terminal's frame: the width of its widest blitter and the heights of its header, item rows and bottom. */
public record TerminalStyle(int width, int header, int firstRow, int row, int lastRow, int bottom) {
    /** The frame's height with {@code rows} item rows. */
    public int height(int rows) { return header + firstRow + Math.max(0, rows - 2) * row + lastRow + bottom; }
}
