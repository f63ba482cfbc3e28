/*
 * Plain data holder for one cell: two bytes and four open-side flags.
 */
package app.puzzle;

public class CellState 
{
    public byte kind;
    public byte index;
    public boolean openUp;
    public boolean openLeft;
    public boolean openRight;
    public boolean openDown;
}
