/*
 * Runs a two-row sowing board game on a MIDP phone. One canvas draws the screens, and a background
 * thread advances a state machine in frames padded to a multiple of 16 ms. Key events only store a
 * code in pendingKey, which the game thread acts on once per frame; touch handlers change state
 * directly. Each frame the thread moves the hand sprite from pit to pit, drops seeds, captures
 * pits and chooses the top side's moves. The 70 seed objects in the static cells array carry their
 * pit number and screen position, which paint reads, and captured seeds move into one of two
 * stores. A round ends when a row is empty; the seeds are then dealt again or the game ends, and
 * the whole board is saved to and restored from a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Canvas subclass that is also the game thread's Runnable. Its fields are shared between that
 * thread (run) and the event callbacks (keys, pointer, paint, hideNotify).
 */
public final class GameScreen extends Canvas implements Runnable
{
    // Screen states
    private static final int SPLASH   = 0;
    /**
     * These values are the case labels in run, paint, handleKey and the pointer handlers. A state
     * with no case in run, such as MENU or OPTION, does nothing there apart from key handling.
     */
    private static final int MENU     = 1;
    private static final int PLAYING  = 2;
    private static final int SOWING   = 3;
    private static final int GAMEOVER = 5;
    private static final int OPTION   = 6;
    private static final int SELECT   = 7;
    private static final int HELP     = 8;
    private static final int ABOUT    = 9;
    private static final int PAUSED   = 10;

    // Cell index of seeds lying in the left / right store
    private static final int CAPTURED_LEFT  = -2;
    /**
     * Negative, so they can never equal a pit number 0–13 held in a seed's index.
     * updatePickedCells, the round-end sweep and the store drop in step 5 write them, and
     * redistributeSeeds looks for them when refilling pits.
     */
    private static final int CAPTURED_RIGHT = -3;

    private PallaMidlet midlet;
    private Thread  gameThread;
    private Player  player;
    private long     frameStartTime;
    /**
     * Current screen, one of the constants above. Both the game thread and the event callbacks
     * write it, and paint reads it.
     */
    private int       state;

    // Captured seed counts of both sides
    private int leftScore;
    private int rightScore;

    /**
     * Highlighted item, reused per screen. In the menu it runs 0–5 for Continue, New, Option,
     * Help, About and Exit, with 0 only while isContinue. On game over 0 is Play Again and 1 is
     * Main Menu; in options 0 is sound and 1 is vibrate.
     */
    private int selIdx = 0;
    /**
     * True while the bottom-row side (pits 0–6, left store) moves. It also chooses the hand sprite
     * and which store step 5 fills.
     */
    private boolean playerTurn;
    private boolean soundOn = true;
    private boolean vibrateOn = true;
    /**
     * True when a saved game can be resumed. It decides whether the Continue button is laid out
     * and drawn, and whether menu navigation can reach index 0.
     */
    private boolean isContinue;

    // Key waiting to be handled by the game thread
    private int pendingKey = 0;
    /**
     * Internal codes that keyPressed stores for the soft keys, star and pound. handleKey compares
     * pendingKey against these, never against raw device codes.
     */
    private int leftSoftKey = 6;
    private int rightSoftKey = 7;

    private Image bg;
    private Image coin;
    private Image hand1;
    private Image hand2;
    private Image lid;
    private Image won;
    private Image lose;
    private Image logo;
    private Image about;
    private Image splash;
    private Image board;
    private Image digits;
    private Image select;
    private Image cont;
    private Image yourturn;
    private Image mobileturn;
    private Image p1;
    private Image p2;
    private Image gover;
    private Image arrowup;
    private Image arrowdown;
    private Image title;

    private int scrw,scrh;

    // Number of empty pits counted from the start of each row
    private int emptyLeft = 0;
    private int emptyRight = 0;

    private int ticks;
    /**
     * handFrame picks one of three sprite frames in drawHand: 0 while empty, 1 at a drop and 2
     * while carrying. seedsInHand counts the seeds still to drop and is printed beside the hand.
     */
    private int     handFrame,seedsInHand;
    /**
     * Hand position in screen pixels. Doubles let each frame's cos/sin step keep its fraction; the
     * values are cast to int for drawing and saving.
     */
    private double  handX,handY;
    private double  handStartX,handStartY;
    /**
     * handTravelled is the distance covered along the current straight move, and handAngle is its
     * direction in degrees from arcFromTan. setupMove resets both.
     */
    private double  handTravelled,handAngle;
    /**
     * All 70 seed objects. A seed's index field holds its pit number or a store marker, so a pit's
     * contents are found by querying indices rather than kept per pit. The array is static, and
     * initialise reuses it once it is built.
     */
    static  CellLayout[] cells;

    /**
     * Cell indices of the seeds being sown, or at times of a pit being inspected or carried to a
     * store. Entries become -1 as seeds are dropped. paint hides the listed seeds because they
     * count as being in the hand.
     */
    private byte[] points = {0};
    /**
     * Position in points of the next seed to drop.
     */
    private byte  seedIndex;
    /**
     * Pit the hand is over. -1 means no pit has been chosen yet, both in the mobile search and
     * after key 5 on a closed pit.
     */
    private int currentPit = 3;
    /**
     * Pit where the current straight hand move ends, set by nextPit or by the look-ahead in step
     * 2.
     */
    private int targetPit;
    /**
     * Highest open pit of the bottom row (0–6). Pits above it are closed: sowing skips them and
     * paint covers them with a lid. redistributeSeeds lowers it when fewer seeds come back.
     */
    private int playerLastPit;
    /**
     * Highest open pit of the top row, counted 7–13, with the same rules.
     */
    private int mobileLastPit;
    private int helpLines;
    private int emptyRowHits = 0;
    private Random random;
    private RecordStore store;
    private String digitChars = "0123456789";
    /**
     * State to return to from PAUSED, from SELECT or from the menu's Continue. savedAnimState is
     * the matching sowing step, and both are written to the record.
     */
    private int savedState = 0;
    private int savedAnimState;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Sowing step 1–5 used by the SOWING case of run; each case there describes its step.
     */
    private int animState;
    /**
     * Length of the current hand move in pixels, from sqrt. The move ends once handTravelled
     * reaches it.
     */
    private int handDistance;

    // Pits that reached four seeds and are about to be captured
    private byte[] pickedCells = {-1, -1, -1};
    /**
     * Frames each queued pit has blinked. The capture happens once the count exceeds 20, and
     * drawPickedSeeds shows the marker on even counts.
     */
    private byte[] pickedTransitTick = {0, 0, 0};
    private Image pasu;
    private int animTicks;
    private String playerName = "Player";

    private TouchButton continueBt;
    private TouchButton newbt;
    private TouchButton optbt;
    private TouchButton helpbt;
    private TouchButton aboutbt;
    private TouchButton exitbt;
    private TouchButton back;
    private TouchButton menuBt;
    private TouchButton btMainMenu;
    private TouchButton btPlayAgain;
    private TouchButton btSoundOn;
    private TouchButton btSoundOff;
    private TouchButton btVibrateOn;
    private TouchButton btVibrateOff;
    private TouchButton helpBox;
    /**
     * Cleared whenever seeds leave the board or the turn changes. This makes the PLAYING case run
     * the end-of-round test once per change rather than every frame.
     */
    private boolean turnChecked;
    /**
     * Cell index of the seed just dropped, or -1. paint jitters it by up to a pixel while
     * shakeTicks is positive.
     */
    private byte shakingSeed = -1;
    private int shakeTicks;

    /**
     * arcFromTan compares its entries with a side ratio scaled by 1024. The index of the first
     * entry not below the ratio is used as the angle in degrees, from 0 to 45.
     */
    static private short arcTangentLookupTable[];

    static
    {
        // Unused table
        (new byte[1][])[0] = new byte[]{4, 8, 15, 13, 19, 15, 4, 8, 8, 8, 14, 4, 8, 4, 9, 12, 8, 12, 12, 13, 12, 12, 12,
                12, 12, 4, 4, 12, 13, 13, 12, 23, 15, 14, 15, 15, 14, 13, 17, 15, 5, 10, 15, 12, 18, 15, 17, 14, 17, 17,
                14, 14, 15, 15, 23, 15, 17, 14, 6, 9, 6, 10, 14, 5, 12, 12, 10, 12, 12, 9, 12, 12, 4, 6, 11, 4, 17, 12,
                12, 12, 12, 8, 10, 6, 12, 13, 18, 11, 13, 12, 9, 4, 9, 14, 0, 0};
        // 46 entries, indices 0–45; the last entry, 1024, matches two equal sides.
        arcTangentLookupTable = new short[]
        {
            0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255, 274, 294, 313, 333, 353,
            373, 393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615, 640, 665, 691, 717, 744, 772, 800, 829, 859,
            890, 922, 955, 989, 1024
        };
    }

    /**
     * Loads every image and button up front, then starts the game thread in SPLASH. Once the
     * splash ends, run replaces the title and board images with their menu versions.
     */
    public GameScreen(PallaMidlet midlet)
    {
        // Full screen is set before measuring, so scrw and scrh cover the whole display.
        setFullScreenMode(true); // Enable Fullscreen

        this.midlet = midlet;// Point to the Midlet

        scrw = getWidth(); //get the screen size
        scrh = getHeight();

       try
        {
          logo=Image.createImage("/res/logo.png");
          splash=Image.createImage("/res/splash.png");
          title=Image.createImage("/res/title0.png");
          board=Image.createImage("/res/board1.png");
          bg=Image.createImage("/res/bg.png");
          lid=Image.createImage("/res/lid.png");
          coin=Image.createImage("/res/coin.png");
          p1=Image.createImage("/res/1.png");
          p2=Image.createImage("/res/2.png");
          hand1=Image.createImage("/res/handanim1.png");
          hand2=Image.createImage("/res/handanim2.png");
          pasu = Image.createImage("/res/pasu.png");// blinks on a pit of four seeds until its capture
          back = new TouchButton(0,0,"/res/back0.png","/res/back1.png");
          menuBt = new TouchButton(0,0,"/res/menu0.png","/res/menu1.png");
          // Placed relative to the screen centre, reusing the menu button's two images.
          btMainMenu = new TouchButton((scrw>>1)-14-25,147,menuBt.images[0],menuBt.images[1]);
          btPlayAgain = new TouchButton((scrw>>1)-23-25,108,"/res/playAgain0.png","/res/playAgain1.png");
          yourturn=Image.createImage("/res/yourturn.png");
          mobileturn=Image.createImage("/res/mobileturn.png");
          select=Image.createImage("/res/select.png");
          cont=Image.createImage("/res/press5ToContinue.png");
          gover=Image.createImage("/res/gameover.png");
          won=Image.createImage("/res/won.png");
          lose=Image.createImage("/res/lose.png");
          digits=Image.createImage("/res/numbers.png");
          arrowup=Image.createImage("/res/upArrow.png");
          arrowdown=Image.createImage("/res/downArrow.png");
          about=Image.createImage("/res/aboutLogo.png");
          continueBt = new TouchButton(0,0,"/res/continue0.png","/res/continue1.png");
          newbt = new TouchButton(0,0,"/res/new0.png","/res/new1.png");
          optbt = new TouchButton(0,0,"/res/option0.png","/res/option1.png");
          helpbt = new TouchButton(0,0,"/res/help0.png","/res/help1.png");
          aboutbt = new TouchButton(0,0,"/res/about0.png","/res/about1.png");
          btSoundOn = new TouchButton(scrw-107>>1,80,"/res/soundon0.png","/res/soundon1.png");
          btSoundOff = new TouchButton(scrw-106>>1,80,"/res/soundoff0.png","/res/soundoff1.png");
          btVibrateOn = new TouchButton(scrw-134>>1,127,"/res/vibrateon0.png","/res/vibrateon1.png");
          btVibrateOff = new TouchButton(scrw-135>>1,127,"/res/vibrateoff0.png","/res/vibrateoff1.png");
          exitbt = new TouchButton(0,0,"/res/exit0.png","/res/exit1.png");
        }// end try
        catch(IOException ex)
        {
            // A missing resource stops loading at that point, and the fields after it stay null.
            ex.printStackTrace();
        }// end catch


        // Screen initialisations
        state=SPLASH;


        // Start the main game thread
        gameThread=new Thread(this);
        // The loop in run keeps going only while gameThread refers to the thread running it.
        gameThread.start();

        random = new Random();

    } // End constructor


    /**
     * Resets the board to five seeds in each of the 14 pits, opens every pit and puts the empty
     * hand over pit 3 with the bottom side to move. Callers reset the scores themselves.
     */
    private void initialise()
    {
        isContinue=false;
        playerTurn=true;

        // Last open pit of each row
        playerLastPit=6;
        mobileLastPit=13;


        // Initialize the cell
        if(cells==null)
        {
            // 70 = 14 pits × 5 seeds.
            cells=new CellLayout[70];

            //Draw initial seeds
            for(byte i = 0;i<70;i++)
            {
                cells[i]=new CellLayout();
                // Seed i goes to pit i/5 at slot i%5; for example, seed 37 goes to pit 7, slot 2.
                cells[i].setCell(i/5,i%5);
            }
        }
        else
        {
            for(byte i=0;i<70;i++)
            {
                cells[i].setCell(i/5,i%5);
            }
        }


        // Set the hand position
        if(playerTurn)
        {
            currentPit=3;
            handX=CellLayout.columnX(3);
            handY=CellLayout.rowY(3);
        }
        else
        {
            currentPit=10;
            handX=CellLayout.columnX(10);
            handY=CellLayout.rowY(10);
        }

        // Keeps the sprite frame within 0–2 for drawHand.
        handFrame%=3;

        seedsInHand=0;
    }// End Initialise


    /**
     * Lays out the menu buttons in a 150-pixel column against the right edge, each centred in it
     * and 39 pixels below the one before, and sets the default highlight. With a saved game there
     * are six buttons from y 10 and Continue is highlighted. Without one, five buttons start at y
     * 29 and New is highlighted.
     */
    private void initMenu()
    {
        if(isContinue)
        {
            selIdx = 0;
            // Example: on a 320-wide screen a 100-wide button sits at x = 320-150+25 = 195.
            continueBt.setPosition(scrw - 150 + (150 - continueBt.width) / 2,10);
            newbt.setPosition(scrw - 150 + (150 - newbt.width) / 2,continueBt.y+39);
            optbt.setPosition(scrw - 150 + (150 - optbt.width) / 2,newbt.y+39);
            helpbt.setPosition(scrw - 150 + (150 - helpbt.width) / 2,optbt.y+39);
            aboutbt.setPosition(scrw - 150 + (150 - aboutbt.width) / 2,helpbt.y+39);
            exitbt.setPosition(scrw - 150 + (150 - exitbt.width) / 2,aboutbt.y+39);
            return;
        }
        selIdx = 1;
        newbt.setPosition(scrw - 150 + (150 - newbt.width) / 2,29);
        optbt.setPosition(scrw - 150 + (150 - optbt.width) / 2,newbt.y+39);
        helpbt.setPosition(scrw - 150 + (150 - helpbt.width) / 2,optbt.y+39);
        aboutbt.setPosition(scrw - 150 + (150 - aboutbt.width) / 2,helpbt.y+39);
        exitbt.setPosition(scrw - 150 + (150 - exitbt.width) / 2,aboutbt.y+39);
    }// End menu initializer


    // Angle in degrees from (x1,y1) towards (x2,y2), using the fixed point tangent table
    private static int arcFromTan(int x1,int y1,int x2,int y2)
    {
        // Works on absolute differences, folds them into the first octant, then mirrors the angle
        // back using the signs of the differences.
        int absX=Math.abs(x2-x1);
        int absY=Math.abs(y2-y1);
        int ratio=0,idx;

        if (absX!=0 && absY!=0)
        {
            // Smaller side over larger side, scaled by 1024, so ratio runs from 0 to 1024. For
            // example, (0,0) to (100,50) gives 50*1024/100 = 512.
            if (absX >= absY)    ratio = (absY << 10)/absX;
            else                ratio = (absX << 10)/absY;
        }

        // A zero difference on either axis leaves ratio at 0. Horizontal moves then come out as 0
        // or 180, and vertical moves as 90 or 270 through the absX >= absY test below.
        if(ratio==0)    idx=ratio;
        else if(ratio==1024)    idx= 45;
        else
        {
            // The scan starts at a coarse bucket (index 1, 10, 19, 28 or 37), so only a few
            // entries are checked. For 512 it starts at 19 and stops at 27, whose entry 522 is the
            // first not below 512.
            if(ratio<181)    idx = 1;
            else if(ratio<353)    idx = 10;
            else if(ratio<544)    idx = 19;
            else if(ratio<772)    idx = 28;
            else            idx = 37;
            while(ratio>arcTangentLookupTable[idx])    idx++;
        }

        // When the larger side is vertical, the octant angle is measured from the vertical axis;
        // 512 with absX < absY gives 90-27 = 63.
        int angle;
        if(absX >= absY)    angle = idx;
        else            angle = 90-idx;

        // Screen y grows downward. Mirroring by 360 for a target above the start therefore makes
        // sin negative in the SOWING steps, and the hand moves up.
        if(x2<x1)    angle = 180-angle;
        if(y2<y1)    angle = 360-angle;

        return angle;
    }// End arcFromTan


    /**
     * Integer square root by Newton iteration on x-1. It returns 0 for negative input and 1 for 0,
     * 1 and 2. For x = 100 the estimates run 99, 50, 26, 15, 11, 10, 10, so it returns 10.
     */
    private static int sqrt(long x)
    {
        if(x<0)    return 0;
        if(x<3)    return 1;

        long n=x-1;
        long z=n;
        long y=0;

        while(z!=y)
        {
            y=z;
            // Each step averages z and n/z, plus one to round up. The loop stops when an iteration
            // leaves z unchanged.
            z = (z+ n/y+1)>>1;
        }
        return (int) z;
    }// End sqrt


    /**
     * Aims a straight hand move from the current hand position to the centre of targetPit. It
     * stores the direction, the pixel length and the start point, and zeroes the distance covered.
     * The SOWING steps then advance handTravelled each frame until it reaches handDistance.
     */
    private void setupMove()
    {
        int endX=CellLayout.columnX(targetPit);
        int endY=CellLayout.rowY(targetPit);

        // Start the movement
        handAngle=arcFromTan((int)handX,(int)handY,endX,endY);
        // The length is rounded, but on arrival the movers snap handX and handY to the pit
        // position, so the hand still ends centred.
        handDistance=sqrt((long)(((handX-endX)*(handX-endX))+((handY-endY)*(handY-endY))));

        handStartX=handX;
        handStartY=handY;

        handTravelled=0.0;

        // Shows the carrying frame only when seeds are held; an empty hand keeps its current
        // frame.
        if (seedsInHand>0)    handFrame=2;
    }// End Move Hand


    // Counts the empty pits at the start of each row; true when a whole row is empty
    private boolean checkEmptyRows()
    {
        emptyLeft=0;
        // Counting stops at the first pit that holds seeds, so only a count of 7 means the whole
        // row is empty. With seeds only in pit 4, emptyLeft is 4 and the round goes on.
        for(byte i=0;i<7 && CellLayout.findIndices(i).length==0;i++)
        {
            emptyLeft++;
        }

        emptyRight=0;
        for(byte i=7;i<14 && CellLayout.findIndices(i).length==0;i++)
        {
            emptyRight++;
        }

        // Returns true as soon as either row is completely empty.
        if(emptyLeft!=7 && emptyRight!=7)    return false;

        emptyRowHits++;
        if(emptyRowHits==2)
        {
        }
        return true;
    }


    // Picks the next open pit after the current one
    private void nextPit()
    {
        // Next pit in playing order: 0–6 along the bottom, then 7–13 along the top, then back to
        // 0, skipping closed pits. With playerLastPit 4, pit 4 is followed by 7; with
        // mobileLastPit 11, pit 11 is followed by 0.
        targetPit=(currentPit+1)%14;
        if(targetPit<7)
        {
            if(targetPit>playerLastPit) targetPit=7;
        }
        else if(targetPit>mobileLastPit)  targetPit=0;
        // Called after startSow or after a drop, so the hand heads for the pit that gets the next
        // seed.
        setupMove();
    }


    // Moves the seeds of a picked pit to the store once its blinking is over
    private void updatePickedCells()
    {
        for(byte i=0;i<pickedCells.length;i++)
        {
            if(pickedCells[i]!=-1)
            {
                // Runs once per frame from both PLAYING and SOWING, so a pit is captured 21 frames
                // after it reaches four seeds.
                pickedTransitTick[i]++;

                if(pickedTransitTick[i]>20)
                {
                    // The pit is re-read at capture time, so seeds dropped into it while it
                    // blinked are taken too.
                    byte[] p=CellLayout.findIndices(pickedCells[i]);

                    // The seeds go to the store of the row the pit belongs to, whichever side made
                    // the four.
                    if(pickedCells[i]<7)
                    {
                        leftScore+=p.length;
                        for(int k=0;k<p.length;k++)
                        {
                            // A random spot in the left store, x 78–109 and y 86–104; the right
                            // store uses x from 197.
                            cells[p[k]].x=78+Math.abs(random.nextInt()%32);
                            cells[p[k]].y=86+Math.abs(random.nextInt()%19);
                            cells[p[k]].index=CAPTURED_LEFT;
                        }
                    }
                    else
                    {
                        rightScore+=p.length;
                        for(int k=0;k<p.length;k++)
                        {
                            cells[p[k]].x=197+Math.abs(random.nextInt()%32);
                            cells[p[k]].y=86+Math.abs(random.nextInt()%19);
                            cells[p[k]].index=CAPTURED_RIGHT;
                        }
                    }

                    pickedCells[i]=-1;
                    pickedTransitTick[i]=0;
                    // Seeds have left the board, so the PLAYING case checks again for an empty
                    // row.
                    turnChecked=false;
                    // Only one pit is captured per call; another pit that is due waits for the
                    // next frame.
                    return;
                }
            }
        }
    }


    /**
     * Game loop. Each frame it advances the current state, handles the pending key, requests a
     * repaint and sleeps to pad the frame to a multiple of 16 ms. A failure in one frame is
     * printed and the loop carries on.
     */
    public final void run()
    {
        Thread current=Thread.currentThread();

        while(current==gameThread)
        {
            // Reused: holds the frame's start time here and its elapsed time after the work is
            // done.
            frameStartTime=System.currentTimeMillis();
            try
            {
                ticks++;

                switch(state)
                {
                    case SPLASH:
                        // 60 frames, just under a second when frames take their minimum 16 ms.
                        // paint shows the logo during the first 40 of them.
                        if(ticks>60)
                        {
                            // Opening with create set to true makes the store if it is missing.
                            // Any record means a saved game, which enables Continue.
                            store=RecordStore.openRecordStore("playrecord",true);
                            if(store.getNumRecords()>0)
                            {
                                isContinue= true;
                            }

                            // Load content and release the initial graphics
                            initMenu();
                            store.closeRecordStore();
                            // Drops the splash images before loading the menu versions into the
                            // same fields.
                            title=null;
                            board=null;
                            title=Image.createImage("/res/title.png");
                            board=Image.createImage("/res/board2.png");

                            state=MENU;
                        }
                        break;

                    case PLAYING:
                        // No seed shakes between moves.
                        shakeTicks=0;
                        // ticks cycles from 0 to 10 during play. paint shows the turn banner only
                        // while ticks is below 5, so the banner blinks.
                        if(ticks>10)
                        {
                            ticks=0;
                        }
                        animTicks++;
                        updatePickedCells();

                        // Runs after every turn change or capture, as turnChecked is cleared at
                        // each.
                        if(!turnChecked)
                        {
                            turnChecked=true;

                            // Round over: collect the remaining seeds of each row
                            if(checkEmptyRows())
                            {
                                // The side whose row still holds seeds starts the next round. If
                                // both rows are empty, the top side starts.
                                if(emptyLeft<7)
                                {
                                    playerTurn=true;
                                }
                                else
                                {
                                    playerTurn=false;
                                }

                                // The seeds left in each row go to that side's own store.
                                for(byte i=0;i<7;i++)
                                {
                                    points=CellLayout.findIndices(i);
                                    if(points.length>0)
                                    {
                                        for(byte k=0;k<points.length;k++)
                                        {
                                            cells[points[k]].x=78+Math.abs(random.nextInt()%32);
                                            cells[points[k]].y=86+Math.abs(random.nextInt()%19);
                                            cells[points[k]].index=CAPTURED_LEFT;
                                            leftScore++;
                                        }
                                    }
                                }
                                for(byte i=7;i<14;i++)
                                {
                                    points=CellLayout.findIndices(i);
                                    if(points.length>0)
                                    {
                                        for(byte k=0;k<points.length;k++)
                                        {
                                            cells[points[k]].x=197+Math.abs(random.nextInt()%32);
                                            cells[points[k]].y=86+Math.abs(random.nextInt()%19);
                                            cells[points[k]].index=CAPTURED_RIGHT;
                                            rightScore++;
                                        }
                                    }
                                }
                                // Completes a pit whose blink is already over before the totals
                                // are used.
                                updatePickedCells();

                                int total=leftScore+rightScore;
                                // Forces left plus right to total 70 by recomputing the left score
                                // from the right one.
                                if(total>70 || total<70)
                                {
                                    leftScore=70-rightScore;
                                }

                                // Both sides can still fill at least one pit, so the round pauses
                                // on the continue screen. Resuming from PAUSED then calls
                                // redistributeSeeds.
                                if(leftScore>=5 && rightScore>=5)
                                {
                                    savedState=PLAYING;
                                    savedAnimState=1;
                                    animState=1;
                                    state=PAUSED;
                                }
                                else
                                {
                                    // One side has fewer than five seeds, so the game is over.
                                    // isContinue is cleared so the menu drops Continue, and selIdx
                                    // 0 highlights Play Again.
                                    savedAnimState=1;
                                    animState=1;
                                    state=GAMEOVER;
                                    selIdx=0;
                                    ticks=0;
                                    animTicks=0;
                                    isContinue=false;
                                    initMenu();
                                }
                            }
                        }

                        // Mobile picks a pit
                        if(animTicks>25 && !playerTurn)
                        {
                            // The move waits 25 frames after the turn starts, because animTicks is
                            // zeroed on every turn change. -1 marks that no pit has been chosen
                            // yet.
                            currentPit=-1;

                            // Simulates sowing each non-empty open top pit in order. It takes the
                            // first pit whose last seed lands just before an empty pit that is
                            // followed by a pit with seeds, which step 2 then turns into a
                            // capture.
                            for(byte pit=7;pit<=mobileLastPit;pit++)
                            {
                                points=CellLayout.findIndices(pit);
                                if(points.length>0)
                                {
                                    // last tracks the pit that receives the count-th seed; sowing
                                    // starts at the pit after the one picked.
                                    int last=pit;
                                    int count=0;
                                    int next=pit+1;
                                    // Runs along the top row and stops at the last open top pit.
                                    // For example, 3 seeds from pit 8 with mobileLastPit 13 put
                                    // the last seed in pit 11.
                                    while(count<points.length)
                                    {
                                        count++;
                                        last=next;
                                        if(next==mobileLastPit)
                                        {
                                            break;
                                        }
                                        if(last==pit)
                                        {
                                            points=null;
                                            break;
                                        }
                                        next++;
                                    }// End while

                                    // Seeds left over continue into the bottom row from pit 0,
                                    // stopping at playerLastPit.
                                    if(points!=null && count<points.length)
                                    {
                                        last=0;
                                        int wrapped=0;
                                        while(count<points.length)
                                        {
                                            last=wrapped;
                                            if(wrapped==playerLastPit)
                                            {
                                                break;
                                            }
                                            if(last==pit)
                                            {
                                                points=null;
                                                break;
                                            }
                                            count++;
                                            wrapped++;
                                        }// End while
                                    }

                                    // Decide the pit
                                    if(points!=null)
                                    {
                                        // The pit after the landing pit must be empty, and the pit
                                        // after that must hold seeds and must not be the picked
                                        // pit.
                                        points=CellLayout.findIndices((last+1)%14);
                                        if(points.length==0)
                                        {
                                            points=CellLayout.findIndices((last+2)%14);
                                            if(points.length>0 && (last+2)%14!=pit)
                                            {
                                                points=null;
                                                currentPit=pit;
                                                // Leaves the pit loop at the first match, so higher
                                                // pits are not tried.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            if(currentPit==-1)
                            {
                                // No capturing move was found, so a random top pit 7–13 is picked.
                                // Math.abs keeps the remainder in 0–6.
                                currentPit=7+Math.abs(random.nextInt()%7);
                            }

                            // A closed pit is not sown, so the frame ends and the choice is
                            // retried next frame. An empty open pit leaves startSow without
                            // effect, which also leads to a retry.
                            if(currentPit<=mobileLastPit)
                            {
                                startSow();
                                nextPit();
                            }
                        }
                        break;

                    case SOWING:
                        // Shake countdown for the seed last dropped; paint jitters that seed while
                        // it is positive.
                        if(shakeTicks>0)
                        {
                            shakeTicks--;
                        }
                        animTicks++;
                        updatePickedCells();

                        switch(animState)
                        {
                            case 1:// Hand moves to the next pit
                                // Moves 8 pixels per frame along handAngle. The position is
                                // recomputed from the start point each frame rather than stepped
                                // from the last one.
                                handTravelled+=8.0;
                                handX=handStartX+handTravelled*Math.cos(Math.toRadians(handAngle));
                                handY=handStartY+handTravelled*Math.sin(Math.toRadians(handAngle));
                                // On arrival the hand snaps to the pit centre, and animTicks
                                // restarts so the drop happens on the fifth frame over the pit.
                                if(handTravelled>=handDistance)
                                {
                                    handX=CellLayout.columnX(targetPit);
                                    handY=CellLayout.rowY(targetPit);
                                    currentPit=targetPit;
                                    animTicks=0;
                                    shakingSeed=-1;
                                    animState=2;
                                }
                                break;

                            case 2:// Drop one seed into the pit
                                // The drop happens exactly once, on the fifth frame over the pit;
                                // the rest of this step waits until animTicks passes 8.
                                if(animTicks==5)
                                {
                                    handFrame=1;
                                    try
                                    {
                                        if(soundOn)
                                        {
                                            // The player is created once and kept; hideNotify
                                            // closes it so it is recreated after a pause.
                                            if(player==null)
                                            {
                                                player=Manager.createPlayer(getClass()
                                                        .getResourceAsStream("/res/hit.wav"),"audio/x-wav");
                                            }
                                            if(player.getState()!=Player.STARTED)
                                            {
                                                player.start();
                                            }
                                        }
                                    }
                                    catch(Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }

                                    // Seed count before this drop. The first seed sits at a fixed
                                    // offset from the hand, the second and third at offsets with a
                                    // small random spread, and later seeds within a few pixels of
                                    // the hand.
                                    byte[] pitSeeds=CellLayout.findIndices(currentPit);
                                    if(pitSeeds.length<3)
                                    {
                                        switch(pitSeeds.length)
                                        {
                                            case 0:
                                                cells[points[seedIndex]].x=(int)(handX-10.0);
                                                cells[points[seedIndex]].y=(int)(handY-6.0);
                                                break;

                                            case 1:
                                                cells[points[seedIndex]].x=(int)handX+random.nextInt()%5;
                                                cells[points[seedIndex]].y=(int)handY+random.nextInt()%8;
                                                break;

                                            case 2:
                                                cells[points[seedIndex]].x=(int)handX-10+random.nextInt()%8;
                                                cells[points[seedIndex]].y=(int)handY-6+random.nextInt()%8;
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                    else
                                    {
                                        cells[points[seedIndex]].x=(int)handX+random.nextInt()%7;
                                        cells[points[seedIndex]].y=(int)handY+random.nextInt()%7;
                                    }
                                    // The dropped seed shakes for 15 to 34 frames.
                                    shakingSeed=points[seedIndex];
                                    shakeTicks=15+Math.abs(random.nextInt()%20);

                                    cells[points[seedIndex]].index=currentPit;
                                    // No seed has cell index -1, so paint stops hiding this one as
                                    // held.
                                    points[seedIndex]=-1;
                                    seedIndex++;
                                    seedsInHand--;

                                    // A pit with four seeds gets captured
                                    int pit=currentPit;
                                    // Checked right after each drop, so the pit is queued only
                                    // when this seed makes exactly four. If all three slots are
                                    // taken, the pit is not queued.
                                    if(CellLayout.findIndices(pit).length==4)
                                    {
                                        for(byte k=0;k<pickedCells.length;k++)
                                        {
                                            if(pickedCells[k]==-1)
                                            {
                                                pickedCells[k]=(byte)pit;
                                                pickedTransitTick[k]=0;
                                                break;
                                            }
                                        }
                                    }
                                    if(seedsInHand==0)
                                    {
                                        handFrame=0;
                                    }
                                    break;
                                }

                                if(animTicks>8)
                                {
                                    handFrame=2;
                                    if(seedsInHand==0)
                                    {
                                        handFrame=0;

                                        // Check if next cell has any seeds
                                        targetPit=(currentPit+1)%14;
                                        if(targetPit<7)
                                        {
                                            if(targetPit>playerLastPit) targetPit=7;
                                        }
                                        else if(targetPit>mobileLastPit)  targetPit=0;
                                        points=CellLayout.findIndices(targetPit);
                                        if(points.length==0)
                                        {
                                            // Applies the same wrap and closed-pit skip as nextPit
                                            // once more.
                                            targetPit=(targetPit+1)%14;
                                            if(targetPit<7)
                                            {
                                                if(targetPit>playerLastPit) targetPit=7;
                                            }
                                            else if(targetPit>mobileLastPit)  targetPit=0;
                                            points=CellLayout.findIndices(targetPit);

                                            if(points.length>0)
                                            {
                                                // points no longer lists held seeds, so paint draws
                                                // every seed while the hand travels.
                                                points=null;
                                                setupMove();
                                                animState=4;
                                            }
                                            else
                                            {
                                                // Both of the following pits are empty, so the turn
                                                // passes with a vibration.
                                                if(vibrateOn)
                                                {
                                                    midlet.display.vibrate(300);
                                                }
                                                animTicks=0;
                                                points=null;

                                                // Turn changes
                                                playerTurn=!playerTurn;
                                                if(playerTurn)
                                                {
                                                    currentPit=3;
                                                    handX=CellLayout.columnX(3);
                                                    handY=CellLayout.rowY(3);
                                                }
                                                else
                                                {
                                                    // The top side's hand waits over pit 10. currentPit
                                                    // is left as it was, because the mobile search
                                                    // overwrites it.
                                                    handX=CellLayout.columnX(10);
                                                    handY=CellLayout.rowY(10);
                                                }
                                                turnChecked=false;
                                                // Back in PLAYING with turnChecked cleared, so the
                                                // next frame tests for an empty row before anyone
                                                // moves.
                                                state=PLAYING;
                                            }
                                        }
                                        else
                                        {
                                            points=null;
                                            setupMove();
                                            animState=3;
                                        }
                                    }
                                    else
                                    {
                                        // Seeds remain, so nextPit aims the hand and step 1 moves
                                        // it.
                                        nextPit();
                                        animState=1;
                                    }
                                }
                                break;

                            case 3:// Hand moves to the next pit to pick up its seeds
                                handTravelled+=8.0;
                                handX=handStartX+handTravelled*Math.cos(Math.toRadians(handAngle));
                                handY=handStartY+handTravelled*Math.sin(Math.toRadians(handAngle));
                                if(handTravelled>=handDistance)
                                {
                                    handX=CellLayout.columnX(targetPit);
                                    handY=CellLayout.rowY(targetPit);
                                    currentPit=targetPit;
                                    handFrame=2;
                                    animTicks=0;
                                    // Takes every seed of the reached pit into the hand and goes
                                    // on sowing from the next open pit.
                                    points=CellLayout.findIndices(currentPit);
                                    seedsInHand=points.length;
                                    seedIndex=0;
                                    nextPit();
                                    animState=1;
                                }
                                break;

                            case 4:// Hand moves to the pit behind the empty one
                                handTravelled+=8.0;
                                handX=handStartX+handTravelled*Math.cos(Math.toRadians(handAngle));
                                handY=handStartY+handTravelled*Math.sin(Math.toRadians(handAngle));
                                if(handTravelled>=handDistance)
                                {
                                    handX=CellLayout.columnX(targetPit);
                                    handY=CellLayout.rowY(targetPit);
                                    currentPit=targetPit;
                                    animTicks=0;
                                    // The captured pit's seeds become points, so paint hides them
                                    // while the hand carries them.
                                    points=CellLayout.findIndices(currentPit);

                                    // Target point in the mover's store: x 100 for the bottom side
                                    // and 220 for the top, both at y 100.
                                    int endX;
                                    if(playerTurn)
                                    {
                                        endX=100;
                                    }
                                    else
                                    {
                                        endX=220;
                                    }

                                    // Carry the captured seeds to the store
                                    handAngle=arcFromTan((int)handX,(int)handY,endX,100);
                                    handDistance=sqrt((long)(((handX-endX)*(handX-endX))+((handY-100.0)*(handY-100.0))));
                                    handStartX=handX;
                                    handStartY=handY;
                                    handTravelled=0.0;
                                    handFrame=2;
                                    animState=5;
                                }
                                break;

                            case 5:// Hand carries the seeds to the store
                                // Moves 10 pixels per frame, faster than the 8-pixel sowing moves.
                                handTravelled+=10.0;
                                handX=handStartX+handTravelled*Math.cos(Math.toRadians(handAngle));
                                handY=handStartY+handTravelled*Math.sin(Math.toRadians(handAngle));
                                if(handTravelled>=handDistance)
                                {
                                    // On arrival each carried seed gets a random spot in the
                                    // mover's store and adds one to that side's score.
                                    for(int i=0;i<points.length;i++)
                                    {
                                        if(playerTurn)
                                        {
                                            cells[points[i]].x=78+Math.abs(random.nextInt()%32);
                                            cells[points[i]].y=86+Math.abs(random.nextInt()%19);
                                            cells[points[i]].index=CAPTURED_LEFT;
                                            leftScore++;
                                        }
                                        else
                                        {
                                            cells[points[i]].x=198+Math.abs(random.nextInt()%32);
                                            cells[points[i]].y=86+Math.abs(random.nextInt()%19);
                                            cells[points[i]].index=CAPTURED_RIGHT;
                                            rightScore++;
                                        }
                                    }

                                    animTicks=0;
                                    handFrame=0;

                                    // Shows the filled store for 100 ms before play resumes. This
                                    // holds up the game thread, and the frame's normal sleep still
                                    // follows.
                                    repaint();
                                    Thread.sleep(100L);

                                    state=PLAYING;
                                    // A capture ends the turn. turnChecked is cleared so the next
                                    // PLAYING frame checks for an empty row.
                                    playerTurn=!playerTurn;
                                    if(playerTurn)
                                    {
                                        currentPit=3;
                                        handX=CellLayout.columnX(3);
                                        handY=CellLayout.rowY(3);
                                    }
                                    else
                                    {
                                        handX=CellLayout.columnX(10);
                                        handY=CellLayout.rowY(10);
                                    }
                                    turnChecked=false;
                                }
                                break;

                            default:
                                break;
                        }
                        break;

                    case GAMEOVER:
                        // On the game-over screen, a key pressed after 15 frames is also passed as
                        // a release at (1,1) to the pointer handler. handleKey below then acts on
                        // the same key.
                        if(pendingKey!=0 && ticks>15)
                        {
                            pointerReleased(1,1);
                        }
                        break;

                    case SELECT:
                        // A new game shows the select banner for 35 frames. A simulated 5 key then
                        // returns to savedState through handleKey.
                        if(ticks>35)
                        {
                            ticks=0;
                            pendingKey=KEY_NUM5;
                            handleKey();
                        }
                        break;

                    default:
                        break;
                }

                // Keys are handled on the game thread once per frame, after the state's update.
                handleKey();

                repaint();

                frameStartTime=System.currentTimeMillis()-frameStartTime;

                // Round the frame time up to a multiple of 16 ms
                if(frameStartTime<(((frameStartTime>>4)+1)<<4))
                {
                    // Sleeps to the next multiple of 16 ms: 5 ms of work sleeps 11, 20 ms sleeps
                    // 12, and exactly 16 ms sleeps 16 more.
                    Thread.sleep((((frameStartTime>>4)+1)<<4)-frameStartTime);
                }
            }// End try
            catch(Exception ex)
            {
                ex.printStackTrace();
            }// End catch
        }// End while
    }// End run


    /**
     * Draws the whole frame from shared fields on each repaint, clearing to black first. A state
     * without a case shows only black.
     */
    public final void paint(Graphics g)
    {
        g.setClip(0,0,scrw,scrh);
        g.setColor(0x00000000);
        g.fillRect(0,0,scrw,scrh);

        g.setFont(font);

        switch(state)
        {
            case SPLASH:
                // The first 40 frames show the logo on white. After that comes the splash art,
                // using the splash versions of board and title loaded in the constructor.
                if(ticks<40)
                {
                    g.setColor(0x00ffffff);
                    g.fillRect(0,0,scrw,scrh);
                    g.drawImage(logo,scrw>>1,scrh>>1,Graphics.HCENTER|Graphics.VCENTER);
                    return;
                }
                g.drawImage(splash,0,0,Graphics.TOP|Graphics.LEFT);
                g.setClip(0,0,scrw,scrh);
                g.drawImage(board,0,scrh-board.getHeight(),Graphics.TOP|Graphics.LEFT);
                g.drawImage(title,scrw-title.getWidth()>>1,(scrh>>1)-title.getHeight(),Graphics.TOP|Graphics.LEFT);
                return;

            case MENU:
                g.drawImage(splash,0,0,Graphics.TOP|Graphics.LEFT);
                g.setClip(0,0,scrw,scrh);
                g.drawImage(board,0,scrh-board.getHeight(),Graphics.TOP|Graphics.LEFT);
                g.drawImage(title,0,scrh-120,Graphics.TOP|Graphics.LEFT);
                g.setColor(0x000000ff);

                // Sets the button highlight from selIdx just before painting, so key navigation
                // shows on the next repaint.
                updateSelection();

                if (isContinue)
                {
                    continueBt.paint(g);
                }
                newbt.paint(g);
                optbt.paint(g);
                helpbt.paint(g);
                aboutbt.paint(g);
                exitbt.paint(g);
                return;

            case PLAYING:
            case GAMEOVER:
            case SELECT:
            case PAUSED:
                // The board screens share the background, both side labels and the menu button
                // near the bottom-right corner.
                g.drawImage(bg,0,0,Graphics.TOP|Graphics.LEFT);
                g.drawImage(p1,57,93,Graphics.TOP|Graphics.LEFT);
                g.drawImage(p2,245,93,Graphics.TOP|Graphics.LEFT);

                menuBt.setPosition(scrw-85+11,scrh-(menuBt.height+2));
                menuBt.paint(g);

                // Seeds not held in the hand
                if(state==PAUSED && savedState==SOWING)
                {
                    // A game paused mid-sow hides every seed still listed in points, since those
                    // seeds belong to the hand.
                    for(byte i=0;i<cells.length;i++)
                    {
                        boolean show=true;

                        if(points!=null)
                        {
                            for(byte j=0;j<points.length;j++)
                            {
                                if(i==points[j])
                                {
                                    show = false;
                                    break;
                                }
                            }// End for
                        }
                        if(show)    g.drawImage(coin,cells[i].x,cells[i].y,Graphics.TOP|Graphics.LEFT);
                    }
                }// End if statement
                else
                {
                    for(byte i=0;i<cells.length;i++)
                    {
                        boolean show=true;
                        // Otherwise only the first seedsInHand entries of points are hidden. With
                        // seedsInHand 0 every seed is drawn and points is not read.
                        for(byte j=0;j<seedsInHand;j++)
                        {
                            if(i==points[j])
                            {
                                show=false;
                                break;
                            }
                        }
                        if(show)    g.drawImage(coin,cells[i].x,cells[i].y,Graphics.TOP|Graphics.LEFT);
                    }
                }

                g.setClip(0,0,scrw,scrh);
                g.setColor(0x00ffffff);
                // Scores are drawn with digit images; drawNumber restores the clip afterwards.
                drawNumber( "" + leftScore, g, 80,181, 0);
                drawNumber( "" + rightScore, g, 274,181, 0);

                if(state==PLAYING && ticks<5)
                {
                    if(playerTurn)    g.drawImage(yourturn,132,82,Graphics.TOP|Graphics.LEFT);
                    else                    g.drawImage(mobileturn,122,83,Graphics.TOP|Graphics.LEFT);
                }

                // Lids on the closed pits
                g.setClip(0,0,scrw,scrh);
                // Lids cover closed pits. Bottom pits above playerLastPit are drawn left to right
                // at y 123, and top pits above mobileLastPit right to left at y 40, so pit 13 sits
                // at the left edge.
                if(playerLastPit!=-1)
                {
                    for(int i=playerLastPit+1;i<7;i++)
                    {
                        g.drawImage(lid,18+i*41,123,Graphics.TOP|Graphics.LEFT);
                    }
                }
                if(mobileLastPit!=-1)
                {
                    for(int i=mobileLastPit+1;i<=13;i++)
                    {
                        g.drawImage(lid,18+(13-i)*41,40,Graphics.TOP|Graphics.LEFT);
                    }
                }

                if(state==GAMEOVER)
                {
                    // The game-over banner shows for 25 frames, then the result and the two
                    // buttons appear.
                    if(ticks<25)
                    {
                        g.setClip(0,0,scrw,scrh);
                        g.drawImage(gover,107,86,Graphics.TOP|Graphics.LEFT);
                    }
                    else
                    {
                        // The bottom side wins when it holds more seeds.
                        if(leftScore>rightScore)
                        {
                            // Player has won
                            g.setClip(0,0,scrw,scrh);
                            g.drawImage(won,scrw-won.getWidth()>>1,55,Graphics.TOP|Graphics.LEFT);
                        }
                        else
                        {
                            g.setClip(0,0,scrw,scrh);
                            g.drawImage(lose,scrw-lose.getWidth()>>1,55,Graphics.TOP|Graphics.LEFT);
                        }
                        btPlayAgain.paint(g);
                        btMainMenu.paint(g);

                        // Keyboard highlight: the selected button is painted again in its pressed
                        // look, then its state is restored so touch handling is unaffected.
                        if(selIdx==0)
                        {
                            if(btPlayAgain.state==0)
                            {
                                btPlayAgain.state=1;
                                btPlayAgain.paint(g);
                                btPlayAgain.state=0;
                            }
                        }
                        else if(selIdx==1 && btMainMenu.state==0)
                        {
                            btMainMenu.state=1;
                            btMainMenu.paint(g);
                            btMainMenu.state=0;
                        }
                    }
                }

                // The blinking markers are drawn over the seeds and lids.
                drawPickedSeeds(g);

                if(state==SELECT)
                {
                    g.setClip(0,0,scrw,scrh);
                    g.drawImage(select,scrw>>1,(scrh>>1)-20,Graphics.HCENTER|Graphics.VCENTER);
                }

                if(state==PAUSED)
                {
                    drawHand(g);
                    g.setClip(0,0,scrw,scrh);
                    g.drawImage(cont,scrw-cont.getWidth()>>1,(scrh-cont.getHeight()>>1)-22,Graphics.TOP|Graphics.LEFT);
                }

                if(state==PLAYING)
                {
                    drawHand(g);
                    return;
                }
                return;

            case SOWING:
                g.drawImage(bg,0,0,Graphics.TOP|Graphics.LEFT);
                g.drawImage(p1,57,93,Graphics.TOP|Graphics.LEFT);
                g.drawImage(p2,245,93,Graphics.TOP|Graphics.LEFT);

                menuBt.setPosition(scrw-85+11,scrh-(menuBt.height+2));
                menuBt.paint(g);

                // The turn banner stays on for the whole of sowing.
                if(playerTurn)    g.drawImage(yourturn,132,82,Graphics.TOP|Graphics.LEFT);
                else                    g.drawImage(mobileturn,122,83,Graphics.TOP|Graphics.LEFT);

                // Read once: the game thread sets points to null or to another pit's seeds
                // during sowing.
                byte[] inHand=points;
                for(byte i=0;i<cells.length;i++)
                {
                    boolean show=true;
                    if(inHand!=null)
                    {
                        for(byte j=0;j<inHand.length;j++)
                        {
                            if(i==inHand[j])
                            {
                                show=false;
                                break;
                            }
                        }
                    }
                    if(show)
                    {
                        // The seed just dropped shakes for a while
                        if(shakingSeed>=0 && i==shakingSeed && shakeTicks>0)
                        {
                            // random.nextInt()%2 is -1, 0 or 1, so the seed moves by at most a
                            // pixel in each direction.
                            g.drawImage(coin,cells[i].x+random.nextInt()%2,
                                    cells[i].y+random.nextInt()%2,Graphics.TOP|Graphics.LEFT);
                        }
                        else
                        {
                            g.drawImage(coin,cells[i].x,cells[i].y,Graphics.TOP|Graphics.LEFT);
                        }
                    }
                }

                g.setClip(0,0,scrw,scrh);
                if(playerLastPit!=-1)
                {
                    for(int i=playerLastPit+1;i<7;i++)
                    {
                        g.drawImage(lid,18+i*41,123,Graphics.TOP|Graphics.LEFT);
                    }
                }
                if(mobileLastPit!=-1)
                {
                    for(int i=mobileLastPit+1;i<=13;i++)
                    {
                        g.drawImage(lid,18+(13-i)*41,40,Graphics.TOP|Graphics.LEFT);
                    }
                }

                g.setColor(0x00ffffff);
                drawNumber( "" + leftScore, g, 80,181, 0);
                drawNumber( "" + rightScore, g, 274,181, 0);
                g.setClip(0,0,scrw,scrh);
                drawPickedSeeds(g);
                drawHand(g);
                return;

            case OPTION:
                g.drawImage(splash,0,0,Graphics.TOP|Graphics.LEFT);
                g.setClip(0,0,scrw,scrh);
                optbt.state=1;
                // The screen title is drawn in its highlighted look, centred at the top.
                optbt.paintAt(g,scrw-optbt.width>>1,15);

                updateSelection();

                if(soundOn)
                {
                    btSoundOn.paint(g);
                }
                else
                {
                    btSoundOff.paint(g);
                }
                if(vibrateOn)
                {
                    btVibrateOn.paint(g);
                }
                else
                {
                    btVibrateOff.paint(g);
                }
                g.setClip(0,0,scrw,scrh);
                break;

            case HELP:
                g.drawImage(splash,0,0,Graphics.TOP|Graphics.LEFT);
                g.setClip(0,0,scrw,scrh);
                helpbt.state=1;
                helpbt.paintAt(g,scrw-helpbt.width>>1,15);
                g.setClip(0,0,scrw,scrh);
                // Text is clipped to the help box plus 5 pixels, so lines scrolled outside it are
                // hidden.
                g.setClip(helpBox.x,helpBox.y,helpBox.width,helpBox.height+5);
                g.setColor(0x00ffffff);

                g.setFont(TextWrapper.mediumFont);

                // Display the message text
                TextWrapper.drawWrapped(helpBox.label,g,helpBox.textX,helpBox.textY,helpBox.width,0);
                g.setClip(0,0,scrw,scrh);

                // Draw arrows only when required
                if(helpBox.textY<helpBox.y) g.drawImage(arrowup,scrw >> 1,scrh-23,Graphics.HCENTER|Graphics.VCENTER);
                // The up arrow shows when the text is scrolled above the box top. The down arrow
                // shows while the text's bottom, at helpLines × lineHeight, still reaches below
                // the box.
                if(helpBox.textY+(helpLines*TextWrapper.lineHeight-helpBox.height)>helpBox.y)    g.drawImage(arrowdown,scrw>>1,scrh-9,Graphics.HCENTER|Graphics.VCENTER);

                back.setPosition(scrw-65,scrh-25);
                back.paint(g);
                return;

            case ABOUT:
                g.drawImage(splash, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, scrw, scrh);
                aboutbt.state=1;
                aboutbt.paintAt(g,scrw-aboutbt.width>> 1, 11);
                // write the version data
                g.setColor(0x00ffffff);
                g.drawString( "Pallankuzhi",
                        scrw - font.stringWidth("Pallankuzhi") >> 1, 47, Graphics.TOP | Graphics.LEFT);
                g.drawString( "Version 1.0",
                        scrw - font.stringWidth("Version 1.0") >> 1, 67, Graphics.TOP | Graphics.LEFT);
                // draw the logo to the screen
                if(about!=null)
                {
                    g.drawImage(about,scrw-about.getWidth()>>1,scrh-(about.getHeight()+10),Graphics.TOP|Graphics.LEFT);
                }
                break;

            default:
                return;
        }// End switch

        // The Option and About screens break out of the switch to this shared Back button.
        back.setPosition(scrw-65,scrh-25);
        back.paint(g);
    }// End paint


    // Moves the captured seeds back onto the board for the next round
    private void redistributeSeeds()
    {
        byte count1=0,count2=0;
        int leftRest=0,rightRest=0;

        // The side with fewer seeds keeps only a multiple of five in play, one pit per five seeds,
        // and its remainder stays in its store. For example, with left 48 and right 22, right puts
        // 20 seeds back and keeps 2.
        if(leftScore>rightScore)
        {
            rightRest=rightScore%5;
            rightScore-=rightRest;
        }
        else if(leftScore<rightScore)
        {
            leftRest=leftScore%5;
            leftScore-=leftRest;
        }

        // Walks the seeds in index order and deals captured seeds five per pit, at most 35 per
        // side. Each side's last open pit becomes the last pit filled, so unfilled pits get lids.
        // With left 48 and right 20, the bottom row fills 0–6 and the top fills 7–10, making
        // mobileLastPit 10.
        for(byte i=0;i<70;i++)
        {
            if(cells[i].index==CAPTURED_LEFT)
            {
                if(count1<leftScore && count1<35)
                {
                    cells[i].setCell(count1/5,count1%5);
                    playerLastPit=count1/5;
                    count1++;
                }
            }
            else if(cells[i].index==CAPTURED_RIGHT && count2<rightScore && count2<35)
            {
                cells[i].setCell(7+count2/5,count2%5);
                mobileLastPit=7+count2/5;
                count2++;
            }
        }

        points=CellLayout.findIndices(playerLastPit);

        // The winner's surplus above 35 stays in its store and the loser keeps its remainder, so
        // 48/22 becomes 13 and 2, with 55 seeds on the board and 70 in all. Equal scores of 35
        // each fill both rows and leave both stores empty.
        if(leftScore>rightScore)
        {
            leftScore-=35;
            rightScore=rightRest;
        }
        else if(leftScore<rightScore)
        {
            rightScore-=35;
            leftScore=leftRest;
        }
        else
        {
            rightScore=0;
            leftScore=0;
        }
        // Clears the counts so the PAUSED touch handler sees no empty row until the next check.
        emptyLeft=0;
        emptyRight=0;
        // The hand starts over pit 3 or pit 10, for whichever side playerTurn names.
        if(playerTurn)
        {
            handX=CellLayout.columnX(3);
            handY=CellLayout.rowY(3);
            return;
        }
        handX=CellLayout.columnX(10);
        handY=CellLayout.rowY(10);
    }// End redistribute


    /**
     * Writes the whole game to record 1 of the record store: per-seed data, scores, open pits,
     * turn, hand contents and motion, the capture queue and the resume state. activateSelection
     * reads the fields back in the same order, so the two must change together. It does nothing
     * before the board exists.
     */
    private void saveGame()
    {
        if(cells!=null)
        {
            try
            {
                store = RecordStore.openRecordStore("playrecord",true);

                // 60 is only the initial buffer size; the buffer grows as needed.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(60);
                DataOutputStream dos = new DataOutputStream(baos);

                // Cells
                for (byte i=0;i<cells.length;i++)
                {
                    // Four ints per seed for 70 seeds, which makes the first 1120 bytes.
                    dos.writeInt(cells[i].size);
                    dos.writeInt(cells[i].index);
                    dos.writeInt(cells[i].x);
                    dos.writeInt(cells[i].y);
                }

                // Parameters
                dos.writeInt(leftScore);
                dos.writeInt(rightScore);
                // Pit numbers fit in a signed byte, and readByte restores them, including -1.
                dos.writeByte(playerLastPit);
                dos.writeByte(mobileLastPit);
                dos.writeByte(currentPit);
                dos.writeBoolean(playerTurn);
                // The hand contents are a length byte followed by one byte per cell index. A null
                // list is saved as length 0 and reloads as an empty array.
                if(points==null)    dos.writeByte(0);
                else
                {
                    dos.writeByte(points.length);
                    for(byte i=0;i<points.length;i++)    dos.writeByte(points[i]);
                }
                dos.writeByte(seedIndex);
                dos.writeByte(seedsInHand);

                // Hand coordinates are truncated to whole pixels; only the angle keeps its
                // fraction.
                dos.writeInt((int)handX);
                dos.writeInt((int)handY);
                dos.writeInt((int)handStartX);
                dos.writeInt((int)handStartY);
                dos.writeInt((int)handTravelled);
                dos.writeInt(handDistance);
                dos.writeByte(targetPit);
                dos.writeDouble(handAngle);
                for(byte i=0;i<pickedCells.length;i++)    dos.writeByte(pickedCells[i]);

                // Last state
                dos.writeInt(savedState);
                dos.writeInt(savedAnimState);

                dos.writeInt(animTicks);
                dos.writeUTF(playerName);

                byte[] recData = baos.toByteArray();
                // The first record added to an empty store gets ID 1, which is the ID later
                // overwritten and read back.
                if(store.getNumRecords()==0)
                {
                    store.addRecord(recData,0,recData.length);
                }
                else
                {
                    store.setRecord(1,recData,0,recData.length);
                }

                dos.close();
                store.closeRecordStore();
                return;
            }// End try
            catch(Exception ex)
            {
               ex.printStackTrace();
               return;
            }// End catch
        }
    }// End saveGame


    // Handles the key stored by keyPressed
    private void handleKey()
    {
        // Acts on the key that keyPressed stored, according to the state, and clears it at the end
        // so each press acts at most once.
        if(pendingKey!=leftSoftKey)
        {
            if(pendingKey==rightSoftKey)
            {
                switch(state)
                {
                    case PLAYING:
                        // The right soft key during play remembers where the game was and opens
                        // the menu; Continue later resumes through PAUSED.
                        savedState=state;
                        savedAnimState=animState;
                        state=MENU;
                        pendingKey=0;
                        break;

                    case SOWING:
                        savedState=state;
                        savedAnimState=animState;
                        state=MENU;
                        pendingKey=0;
                        break;

                    case OPTION:
                    case HELP:
                    case ABOUT:
                        // Returns to the menu with Continue highlighted if it exists, otherwise
                        // New.
                        if(isContinue)
                        {
                            selIdx=0;
                            state=MENU;
                            pendingKey=0;
                            break;
                        }
                        selIdx=1;
                        state=MENU;
                        pendingKey=0;
                        break;

                    default:
                        break;
                }
            }
            else if(pendingKey==KEY_NUM4)
            {
                switch(state)
                {
                    case PLAYING:
                        if(getWidth()==320 && playerTurn)
                        {
                            currentPit--;
                            if(currentPit<0)
                            {
                                currentPit=6;
                            }
                            handX=CellLayout.columnX(currentPit);
                            handY=CellLayout.rowY(currentPit);
                        }
                        pendingKey=0;
                        break;

                    default:
                        break;
                }
            }
            else if(pendingKey==KEY_NUM6)
            {
                switch(state)
                {
                    case PLAYING:
                        if(playerTurn)
                        {
                            // Moves the hand one pit right, wrapping from 6 to 0. Closed pits can
                            // be reached, but key 5 will not sow them.
                            currentPit++;
                            if(currentPit>6)
                            {
                                currentPit=0;
                            }
                            handX=CellLayout.columnX(currentPit);
                            handY=CellLayout.rowY(currentPit);
                        }
                        pendingKey=0;
                        break;

                    default:
                        break;
                }
            }
            else if(pendingKey==KEY_NUM8)
            {
                switch(state)
                {
                    case MENU:
                        // Wraps past Exit to Continue, or to New when there is no saved game.
                        selIdx++;
                        if(selIdx>5 && isContinue)
                        {
                            selIdx=0;
                        }
                        else if(selIdx>5 && !isContinue)
                        {
                            selIdx=1;
                        }
                        pendingKey=0;
                        break;

                    case GAMEOVER:
                    case OPTION:
                        // Two-item screens simply toggle between 0 and 1.
                        if(selIdx==0)
                        {
                            selIdx=1;
                        }
                        else
                        {
                            selIdx=0;
                        }
                        pendingKey=0;
                        break;

                    case HELP:
                        // Scrolls the help text by one line. textY is clamped between the top
                        // position y and the point where the last line meets the box bottom.
                        helpBox.textY-=TextWrapper.lineHeight;
                        if(helpBox.textY>helpBox.y)
                        {
                            helpBox.textY=helpBox.y;
                        }
                        else if(helpBox.textY<helpBox.y-(helpLines*TextWrapper.lineHeight-helpBox.height))
                        {
                            helpBox.textY=helpBox.y-(helpLines*TextWrapper.lineHeight-helpBox.height);
                        }
                        pendingKey=0;
                        break;

                    default:
                        break;
                }
            }
            else if(pendingKey==KEY_NUM2)
            {
                switch(state)
                {
                    case MENU:
                        // Moving up from Continue, or from New when there is no saved game, wraps
                        // to Exit.
                        selIdx--;
                        if(selIdx<0 && isContinue)
                        {
                            selIdx=5;
                        }
                        else if(selIdx<=0 && !isContinue)
                        {
                            selIdx=5;
                        }
                        pendingKey=0;
                        break;

                    case GAMEOVER:
                    case OPTION:
                        if(selIdx==0)
                        {
                            selIdx=1;
                        }
                        else
                        {
                            selIdx=0;
                        }
                        pendingKey=0;
                        break;

                    case HELP:
                        helpBox.textY+=TextWrapper.lineHeight;
                        if(helpBox.textY>helpBox.y)
                        {
                            helpBox.textY=helpBox.y;
                        }
                        else if(helpBox.textY<helpBox.y-(helpLines*TextWrapper.lineHeight-helpBox.height))
                        {
                            helpBox.textY=helpBox.y-(helpLines*TextWrapper.lineHeight-helpBox.height);
                        }
                        pendingKey=0;
                        break;

                    default:
                        break;
                }
            }
            else if(pendingKey==KEY_NUM5)
            {
                switch(state)
                {
                    case MENU:
                        activateSelection();
                        pendingKey=0;
                        break;

                    case PLAYING:
                        // Sows the hand's pit when it is open: startSow switches to SOWING and
                        // nextPit aims the first move. On a closed pit the choice is cleared to -1
                        // instead.
                        if(playerTurn)
                        {
                            if(currentPit<=playerLastPit)
                            {
                                startSow();
                                nextPit();
                                animTicks=0;
                                break;
                            }
                            currentPit=-1;
                        }
                        break;

                    case SOWING:
                        pendingKey=0;
                        break;

                    case GAMEOVER:
                        // Key 5 on game over uses the highlighted button. Both buttons reset and
                        // save the board and scores; 1 goes to the menu and 0 starts playing at
                        // once.
                        initialise();
                        leftScore=0;
                        rightScore=0;
                        saveGame();
                        if(selIdx==1)
                        {
                            state=MENU;
                            break;
                        }
                        // Play Again is a game in progress, so the menu offers Continue again.
                        isContinue=true;
                        initMenu();
                        state=PLAYING;
                        break;

                    case OPTION:
                        if(selIdx==0)
                        {
                            soundOn=!soundOn;
                        }
                        else if(selIdx==1)
                        {
                            vibrateOn=!vibrateOn;
                        }
                        pendingKey=0;
                        break;

                    // Skips the rest of the select banner.
                    case SELECT:
                        state=savedState;
                        animState=savedAnimState;
                        pendingKey=0;
                        break;

                    // Resuming recounts the empty pits. Only when a row is empty, as after a
                    // finished round, are the seeds dealt again before play goes on.
                    case PAUSED:
                        state=savedState;
                        animState=savedAnimState;
                        checkEmptyRows();
                        if(emptyLeft==7 || emptyRight==7)
                        {
                            redistributeSeeds();
                        }
                        pendingKey=0;
                        break;

                    default:
                        break;
                }
            }
        }
        // Keys with no action in the current state are also dropped here.
        pendingKey=0;
    }


    /**
     * Draws a decimal string from the digits strip, one 15-pixel glyph per character placed 16
     * pixels apart. Characters that are not digits are skipped and take no space.
     */
    private void drawNumber( String val,Graphics cg,int x,int y,int style)
    {
        int clipX=cg.getClipX();
        int clipY=cg.getClipY();
        int clipWidth=cg.getClipWidth();
        int clipHeight=cg.getClipHeight();

        for(byte i=0;i<val.length();i++)
        {
            int digit=digitChars.indexOf(val.charAt(i));
            if(digit>=0)
            {
                // Clips to one glyph cell and shifts the strip left so only the wanted digit
                // shows; for '4' the strip is drawn 60 pixels left of x.
                cg.setClip(x,y,15,17);
                cg.drawImage(digits,x-(digit*15),y,Graphics.TOP|Graphics.LEFT);
                x+=16;
            }
        }
        // Restores the caller's clip.
        cg.setClip(clipX,clipY,clipWidth,clipHeight);
    }// End DrawNumber


    /**
     * Draws the hand of the side to move from a strip of three frames, 58 pixels apart for the
     * bottom hand and 54 for the top, clipped to one frame. It prints seedsInHand in red beside
     * the hand; the top hand's image sits above its position.
     */
    private void drawHand(Graphics g)
    {
        if(playerTurn)
        {
            g.setClip((int)handX-26,(int)handY-40,57,221);
            g.drawImage(hand1,(int)handX-29-(handFrame*58),(int)handY-35,Graphics.TOP|Graphics.LEFT);

            g.setColor(0x00ff0000);
            g.drawString( "" + seedsInHand, (int)handX,(int)handY,Graphics.TOP|Graphics.LEFT);
        }
        else
        {
            g.setClip((int)handX-27,(int)handY-144,55,191);
            g.drawImage(hand2,(int)handX-27-(handFrame*54),(int)handY-155,Graphics.TOP|Graphics.LEFT);

            g.setColor(0x00ff0000);
            g.drawString( "" + seedsInHand, (int)handX-10,(int)handY-20,Graphics.TOP|Graphics.LEFT);
        }
        g.setClip(0,0,scrw,scrh);
    }// End drawHand


    /**
     * Draws a marker over each pit queued for capture on even tick counts, so it flashes every
     * other frame until the capture.
     */
    private void drawPickedSeeds(Graphics g)
    {
        for(byte i=0;i<pickedCells.length;i++)
        {
            if((pickedCells[i]!=-1) && (pickedTransitTick[i]%2==0))
            {
                g.drawImage(pasu,CellLayout.columnX(pickedCells[i]),
                        CellLayout.rowY(pickedCells[i]), Graphics.HCENTER|Graphics.VCENTER);
            }
        }// End for loop
    }// End drawPickedSeeds


    /**
     * Drops a pending key on release, so handleKey only sees a key that is still down when the
     * game thread reaches it.
     */
    protected final void keyReleased(int keyCode)
    {
        pendingKey=0;
    }// End keyReleased


    protected final void keyRepeated(int key)
    {
    }// End keyRepeated


    /**
     * Sets the buttons' highlight state from selIdx for the menu and options screens; paint calls
     * it just before drawing.
     */
    private void updateSelection()
    {
        switch(state)
        {
            case MENU:
                if(isContinue && selIdx==0)  // Continue
                    continueBt.state = 1;

                switch(selIdx)
                {
                    case 1:// New
                        newbt.state = 1;
                        break;

                    case 2:// Option
                        optbt.state = 1;
                        break;

                    case 3:// Help
                        helpbt.state = 1;
                        break;

                    case 4:// About
                        aboutbt.state = 1;
                        break;

                    case 5:// Exit
                        exitbt.state = 1;
                        break;

                    default:
                        break;
                }// End switch

                // Clears every other menu button, including Continue when it is not shown.
                for(byte i=0;i<6;i++)
                {
                    if(i != selIdx)
                    {
                        switch(i)
                        {
                            case 0:// Continue
                                continueBt.state = 0;
                                break;

                            case 1:// New
                                newbt.state = 0;
                                break;

                            case 2:// Option
                                optbt.state = 0;
                                break;

                            case 3:// Help
                                helpbt.state = 0;
                                break;

                            case 4:// About
                                aboutbt.state = 0;
                                break;

                            case 5:// Exit
                                exitbt.state = 0;
                                break;

                            default:
                                break;
                        } // End of switch
                    }
                }// End Selection for loop
                return;

            case OPTION:
                switch(selIdx)
                {
                    // Both sound buttons are set because paint draws only the one that matches
                    // soundOn; the same holds for the vibrate pair.
                    case 0:
                        btSoundOn.state = 1;
                        btSoundOff.state = 1;
                        btVibrateOn.state = 0;
                        btVibrateOff.state = 0;
                        return;

                    case 1:
                        btVibrateOn.state = 1;
                        btSoundOn.state = 0;
                        btSoundOff.state = 0;
                        btVibrateOff.state = 1;
                        return;

                    default:
                        return;
                }

            default:
                break;
        }
    }// End updateSelection


    /**
     * Drags the help text with the pointer while the help box is held, using the same clamps as
     * keys 2 and 8. pressY is updated to the latest y, so each event moves the text by the change
     * since the previous event.
     */
    protected final void pointerDragged(int x,int y)
    {
        if(state==HELP && helpBox.state==1)
        {
            helpBox.textY+=y-helpBox.pressY;
            helpBox.pressY=y;

            if(helpBox.textY>helpBox.y)
            {
                helpBox.textY=helpBox.y;
                return;
            }
            if(helpBox.textY < helpBox.y-(helpLines*TextWrapper.lineHeight-helpBox.height))
            {
                helpBox.textY = helpBox.y-(helpLines*TextWrapper.lineHeight-helpBox.height);
            }
        }
    }// End pointerDragged


    /**
     * A touch down only marks buttons as pressed and moves the highlight; the actions happen in
     * pointerReleased. Buttons are tried in screen order and the first hit wins.
     */
    protected final void pointerPressed(int x,int y)
    {
        boolean flag=false;

        switch(state)
        {
            case SPLASH:
                return;

            case MENU:
                if(isContinue)
                {
                    flag = continueBt.press(x, y);
                    if(flag)
                    {
                        selIdx = 0;
                    }
                }
                if (!flag)
                {
                    flag = newbt.press(x, y);
                    if (flag)
                    {
                        selIdx = 1;
                    }
                }
                if (!flag)
                {
                    flag = optbt.press(x, y);
                    if (flag)
                    {
                        selIdx = 2;
                    }
                }
                if (!flag)
                {
                    flag = helpbt.press(x, y);
                    if (flag)
                    {
                        selIdx = 3;
                    }
                }
                if (!flag)
                {
                    flag = aboutbt.press(x, y);
                    if (flag)
                    {
                        selIdx = 4;
                    }
                }
                if (!flag)
                {
                    flag = exitbt.press(x, y);
                    if (flag)
                    {
                        selIdx = 5;
                        return;
                    }
                }
                break;

            case PLAYING:
            case SOWING:
                // During play only the menu button responds to a press; pits act on release.
                menuBt.press(x,y);
                return;

            case GAMEOVER:
                if(btMainMenu.press(x,y))
                {
                    selIdx=1;
                    return;
                }
                if(btPlayAgain.press(x,y))
                {
                    selIdx = 0;
                    return;
                }
                break;

            case OPTION:
                flag = back.press(x,y);
                if(!flag)
                {
                    if(btSoundOn.press(x,y) || btSoundOff.press(x,y))
                    {
                        selIdx = 0;
                        return;
                    }
                    if(btVibrateOn.press(x,y) || btVibrateOff.press(x,y))
                    {
                        selIdx = 1;
                        return;
                    }
                }
                break;

            case HELP:
                flag=back.press(x,y);
                if(!flag)
                {
                    helpBox.press(x,y);
                    return;
                }
                break;

            case ABOUT:
                back.press(x,y);
                break;

            default:
                break;
        }// End switch
    }// End pointerPressed


    /**
     * Carries out the highlighted menu item.
     */
    private void activateSelection()
    {
        switch(selIdx)
        {
            case 0:// Continue
                // cells is null only before a board has been built, so Continue then loads the
                // board from the record. Otherwise the game in memory is resumed.
                if(cells==null)
                {
                    try
                    {
                        cells=new CellLayout[70];
                        store=RecordStore.openRecordStore("playrecord",true);
                        if(store.getNumRecords()>0)
                        {
                            // Reads the fields in the exact order saveGame wrote them.
                            byte[] record=store.getRecord(1);
                            ByteArrayInputStream bais=new ByteArrayInputStream(record,0,record.length);
                            DataInputStream dis=new DataInputStream(bais);

                            for(byte i=0;i<cells.length;i++)
                            {
                                cells[i]=new CellLayout();
                                cells[i].size=dis.readInt();
                                cells[i].index=dis.readInt();
                                cells[i].x=dis.readInt();
                                cells[i].y=dis.readInt();
                            }

                            leftScore=dis.readInt();
                            rightScore=dis.readInt();
                            playerLastPit=dis.readByte();
                            mobileLastPit=dis.readByte();
                            currentPit=dis.readByte();
                            playerTurn=dis.readBoolean();

                            // Seeds that were in the hand
                            points=new byte[dis.readByte()];
                            for(byte i=0;i<points.length;i++)
                            {
                                points[i]=dis.readByte();
                            }

                            seedIndex=dis.readByte();
                            seedsInHand=dis.readByte();

                            // Hand motion is restored so that a game saved mid-sow can finish its
                            // move.
                            handX=dis.readInt();
                            handY=dis.readInt();
                            handStartX=dis.readInt();
                            handStartY=dis.readInt();
                            handTravelled=dis.readInt();
                            handDistance=dis.readInt();
                            targetPit=dis.readByte();
                            handAngle=dis.readDouble();
                            for(byte i=0;i<pickedCells.length;i++)    pickedCells[i]=dis.readByte();

                            // Read the game state and animations
                            savedState=dis.readInt();
                            savedAnimState=dis.readInt();

                            animTicks=dis.readInt();
                            playerName = dis.readUTF();
                        }
                        store.closeRecordStore();

                        state=PLAYING;
                    }
                    catch(Exception ex)
                    {
                       ex.printStackTrace();
                    }// End catch statement
                }
                // Continue always resumes through the paused screen. The player's key or touch
                // there restores savedState and savedAnimState.
                state=PAUSED;
                return;

            case 1:// New
                // Sets up a fresh board with zero scores and saves it at once, so Continue works
                // even if the game is left straight away.
                initialise();

                leftScore=0;
                rightScore=0;
                animTicks=0;

                // Save once
                savedState=PLAYING;
                savedAnimState=1;
                saveGame();

                ticks=0;
                // Shows the select banner first; play resumes at savedState after 35 frames or on
                // a key or touch.
                state=SELECT;
                isContinue=true;
                initMenu();
                return;

            case 2:// Option
                selIdx = 0;
                state = OPTION;
                return;

            case 3:// Help
                if(helpBox==null)
                {
                    // Built on first use, and the text's height in lines is counted once for the
                    // scroll limits.
                    helpBox = new TouchButton(15,50,scrw-30,140,-1,-1);
                    helpBox.textX = 15;
                    helpBox.textY = 55;
                    helpBox.label = "Pallankuzhi is a traditional two players board game of Tamil Nadu.\n\nHere the board has two rows with 7 pits on each side. Both the players place 5 seeds in each of the 7 pits on their side.\n\nAs the game proceeds, each player distributes the seeds over all the pits. The idea is to capture as many seeds as possible. \n\nThe game ends when one players captures all the seeds and is declared the winner.\n\nUse key 2,4,6 & 8 to move and 5 to select pit.";
                    helpLines = TextWrapper.countLines(helpBox.label,TextWrapper.mediumFont,helpBox.width);
                }

                // Help always opens scrolled to the top.
                helpBox.textY = helpBox.y;

                state=HELP;
                return;

            case 4:// About
                state=ABOUT;
                return;

            case 5:// Exit
                // Saves before quitting so the next launch can continue.
                saveGame();
                midlet.quit();
                break;

            default:
                break;
        }
    }// End activateSelection


    /**
     * Acts on a finished touch according to the state: menu items run, pits are chosen, and
     * buttons toggle options or leave screens. Branches that break out of the switch fall to the
     * end and open the menu.
     */
    protected final void pointerReleased(int x,int y)
    {
        boolean flag = false;

        switch(state)
        {
            case SPLASH:
                return;

            case MENU:
                if(isContinue)
                {
                    // A hit on Continue runs it; the checks below run only if that release missed.
                    flag = continueBt.release(x,y);
                    if(flag)
                    {
                        selIdx = 0;
                        activateSelection();
                    }
                }
                if( !flag )
                {
                    if(newbt.release(x, y))
                    {
                        selIdx = 1;
                        activateSelection();
                        return;
                    }
                    if(optbt.release(x, y))
                    {
                        selIdx = 2;
                        activateSelection();
                        return;
                    }
                    if(helpbt.release(x, y))
                    {
                        selIdx = 3;
                        activateSelection();
                        return;
                    }
                    if(aboutbt.release(x, y))
                    {
                        selIdx = 4;
                        activateSelection();
                        return;
                    }
                    if(exitbt.release(x, y))
                    {
                        selIdx = 5;
                        activateSelection();
                        return;
                    }
                }
                return;

            case PLAYING:
                {
                int pit=-1;
                // Menu button: the game is remembered for Continue and the code falls through to
                // the menu.
                if(menuBt.release(x,y))
                {
                    savedState=state;
                    savedAnimState=animState;
                    break;
                }

                if(playerTurn)
                {
                    // Which pit of the bottom row was touched
                    if( (y>124) && (y<scrh) )
                    {
                        // Pit bands are about 35 pixels wide, so x 150 is pit 3; gaps between
                        // bands select nothing.
                        if(x<55 && x>20)    pit=0;
                        else if(x>60 && x<95)    pit=1;
                        else if(x>101 && x<136)  pit=2;
                        else if(x>142 && x<177)  pit=3;
                        else if(x>184 && x<219)  pit=4;
                        else if(x>225 && x<259)  pit=5;
                        else if(x>265 && x<300)  pit=6;
                    }

                    // Only open bottom pits can be chosen.
                    if((pit>=0) && (pit<=playerLastPit))
                    {
                        currentPit=pit;

                        if(playerTurn)
                        {
                            handX=CellLayout.columnX(currentPit);
                            handY=CellLayout.rowY(currentPit);
                        }

                        // Touches in the upper part of the row (y 125–159) sow the pit at once;
                        // lower touches only move the hand there.
                        if(y<160)
                        {
                            startSow();
                            nextPit();
                        }
                        animTicks=0;
                        return;
                    }
                }
                return;
                }

            case SOWING:
                if(menuBt.release(x,y))
                {
                    savedState=state;
                    savedAnimState=animState;
                    break;
                }
                return;

            case GAMEOVER:
                if(btMainMenu.release(x,y))
                {
                    initialise();
                    leftScore=0;
                    rightScore=0;
                    saveGame();
                    break;
                }
                if(btPlayAgain.release(x,y))
                {
                    initialise();
                    leftScore=0;
                    rightScore=0;
                    saveGame();
                    isContinue=true;
                    initMenu();
                    // Play Again skips the select banner and goes straight to PLAYING.
                    state = PLAYING;
                    return;
                }
                return;

            case OPTION:
                flag = back.release(x, y);
                if(flag)
                {
                    if(isContinue)    selIdx = 0;
                    else            selIdx = 1;
                    state = MENU;
                    return;
                }
                // Either button of a pair toggles its setting, whichever one is shown. The states
                // are then reset so no highlight sticks.
                if(btSoundOn.release(x, y) || btSoundOff.release(x, y))
                {
                    soundOn=!soundOn;
                    selIdx = 0;
                }
                else if(btVibrateOn.release(x, y) || btVibrateOff.release(x, y))
                {
                    vibrateOn=!vibrateOn;
                    selIdx = 1;
                }
                btVibrateOff.state = 0;
                btVibrateOn.state = 0;
                btSoundOff.state = 0;
                btSoundOn.state = 0;
                return;

            case SELECT:
                // Ends the select banner early, then handles the same touch in the restored state,
                // so the first touch can already pick a pit.
                state=savedState;
                animState=savedAnimState;
                pointerReleased(x,y);
                return;

            case HELP:
                flag = back.release(x,y);
                if(flag)
                {
                    if(isContinue)    selIdx = 0;
                    else            selIdx = 1;
                    state = MENU;
                    return;
                }
                helpBox.release(x,y);
                return;

            case ABOUT:
                flag = back.release(x,y);
                if(flag)
                {
                    if(isContinue)
                    {
                        selIdx = 0;
                        break;
                    }
                    selIdx = 1;
                    break;
                }
                return;

            case PAUSED:
                // Resumes play and, when the counts show an empty row, deals the seeds for the
                // next round. Unlike the 5 key, this path uses the counts left by the previous
                // checkEmptyRows call.
                state=savedState;
                animState=savedAnimState;
                if(emptyLeft!=7 && emptyRight!=7)
                {
                    return;
                }
                redistributeSeeds();
                return;

            default:
                return;
        }
        state=MENU;
    }// End pointerReleased


    /**
     * Picks up every seed in currentPit and starts the sowing animation at step 1. An empty pit,
     * or currentPit -1, leaves the state unchanged; an empty pit also sets seedsInHand to 0.
     */
    private void startSow()
    {
        if(currentPit>=0)
        {
            points=CellLayout.findIndices(currentPit);
            if(points!=null)
            {
                seedsInHand=points.length;
                if(seedsInHand>0)
                {
                    seedIndex=0;
                    handX=CellLayout.columnX(currentPit);
                    handY=CellLayout.rowY(currentPit);

                    // Start the seed movements
                    state=SOWING;
                    animState=1;
                }
            }
        }
    }// End startSow


    /**
     * When the canvas is hidden during play, the game is parked in the menu with its state saved.
     * A sound still playing mid-sow is stopped and released.
     */
    public final void hideNotify()
    {
        if(state==PLAYING || state==SOWING)
        {
            savedState=state;
            savedAnimState=animState;
            state=MENU;
            pendingKey=0;

            if(savedState==SOWING && player!=null && player.getState()==Player.STARTED)
            {
                try
                {
                    player.stop();
                    player.close();
                    player=null;
                    return;
                }
                catch(Exception ex)
                {
                    return;
                }
            }
        }
    }// End hideNotify


    public final void showNotify()
    {
    }// End showNotify


    /**
     * Translates a raw key into one of the internal codes that handleKey understands and stores it
     * in pendingKey; letter keys give qwerty keyboards the same layout. Arrow and fire keys are
     * mapped through getGameAction and re-enter this method as 2, 4, 6, 8 and 5.
     */
    protected final void keyPressed(int key)
    {
        // Soft keys
        if(Math.abs(key)==6 || Math.abs(key)==21)
        {
            // Codes 6 and 21, and their negatives, count as the left soft key; 7 and 22 below
            // count as the right.
            pendingKey=leftSoftKey;
            return;
        }
        if(Math.abs(key)==7 || Math.abs(key)==22)
        {
            pendingKey=rightSoftKey;
            return;
        }

        // Number keys and their qwerty equivalents
        if(key==KEY_NUM1 || key=='r' || key=='R')
        {
            pendingKey=KEY_NUM1;
            return;
        }
        if(key==KEY_NUM2 || key=='t' || key=='T')
        {
            pendingKey=KEY_NUM2;
            return;
        }
        if(key==KEY_NUM3 || key=='y' || key=='Y')
        {
            pendingKey=KEY_NUM3;
            return;
        }
        if(key==KEY_NUM4 || key=='f' || key=='F')
        {
            pendingKey=KEY_NUM4;
            return;
        }
        if(key==KEY_NUM5 || key=='g' || key=='G')
        {
            pendingKey=KEY_NUM5;
            return;
        }
        if(key==KEY_NUM6 || key=='h' || key=='H')
        {
            pendingKey=KEY_NUM6;
            return;
        }
        if(key==KEY_NUM7 || key=='v' || key=='V')
        {
            pendingKey=KEY_NUM7;
            return;
        }
        if(key==KEY_NUM8 || key=='b' || key=='B')
        {
            pendingKey=KEY_NUM8;
            return;
        }
        if(key==KEY_NUM9 || key=='n' || key=='N')
        {
            pendingKey=KEY_NUM9;
            return;
        }
        // Star and pound act as the left and right soft keys.
        if(key==KEY_STAR || key=='u' || key=='U')
        {
            pendingKey=leftSoftKey;
            return;
        }
        if(key==KEY_POUND || key=='j' || key=='J')
        {
            pendingKey=rightSoftKey;
            return;
        }

        switch(getGameAction(key))
        {
            case Canvas.UP:
                keyPressed(KEY_NUM2);
                return;

            case Canvas.LEFT:
                keyPressed(KEY_NUM4);
                return;

            case Canvas.RIGHT:
                keyPressed(KEY_NUM6);
                return;

            case Canvas.DOWN:
                keyPressed(KEY_NUM8);
                return;

            case Canvas.FIRE:
                keyPressed(KEY_NUM5);
                return;

            default:
                return;
        }
    }// End keyPressed
}
