import java.util.Vector;

/**
 * a position on the board: the pit index and the screen point inside that pit
 */
public final class CellLayout {
    
    int x;
    int y;
    int size;
    int index = -1;
    
    /**
     * returns the indices of all entries of GameScreen.cells that lie in the given pit
     */
    public static byte[] findIndices(int pit) {
        Vector v = new Vector();
        // Scans exactly 70 entries of GameScreen.cells, so that array must hold at least 70;
        // indices fit in a byte.
        for(byte k=0;k<70;k++) if(pit==GameScreen.cells[k].index) v.addElement(new Byte(k));
        byte[] result = new byte[v.size()];
        for(byte k=0;k<result.length;k++)
                result[k] = Byte.parseByte(v.elementAt(k).toString());
        return result;
    }
    
    /**
     * Pits 0-6 run left to right at 41px steps (pit 3 is 160), and pits 7-13 run back right to
     * left (pit 7 is 284, pit 13 is 38).
     */
    public static int columnX(int index) {
        if(index<7) return 37+index*41;
        return 284-(index-7)*41;
    }
    
    public static int rowY(int index) {
        if(index<7) return 140;
        return 58;
    }
    
    /**
     * Slot picks an offset inside the pit so several entries in one pit don't overlap, and any
     * other slot keeps the pit's base point.
     */
    public final void setCell(int ind, int slot) {
        x = columnX(ind);
        y = rowY(ind);
        switch(slot) {
            default: break;
            case 0: x-= 6;  y-= 6;  break;    //upper -left
            case 1: x+= 1;  y-= 9;  break;   //upper -right
            case 2: x+= 2;  y+= 5;  break;   //bottom -right
            case 3: x-=11;  y+= 2;  break;   //bottom -left
            case 4: x-=13;  y-= 9;  break;  // NW
        }
        index = ind;
    }
    
}
