package app.puzzle;

public class CellState 
{
    public byte kind;
    public byte count;
    public boolean active;
    public boolean locked;
    public boolean visible;
    public boolean done;
}
