/*
 * Holds fixed screen coordinates for menus and panels, nearly all as offsets from
 * TitleScreen.offsetX and TitleScreen.offsetY, which are copied once into nameEditX and bankCursor
 * when an instance is built. Most arrays are flat lists of x,y pairs. Field initializers, then the
 * instance initializer block, then the constructor fill them in that order, so every coordinate
 * sees the base values. The constructor also sets a box centered on the screen from TitleScreen's
 * screen size.
 */
package unnamed;

import java.util.Random;

public class Layout {

    String[]  s1;
    String[]  s2;
    String[]  s3;
    String[]  s4;
    long      tick             = 33L;

    /**
     * Seeded from the current time in milliseconds.
     */
    Random    random           = new Random(System.currentTimeMillis());
    int       mapNumber        = 64;
    /**
     * Both base values are copied here once; a later change to TitleScreen.offsetX or offsetY does
     * not move the coordinates of an instance that already exists.
     */
    int       nameEditX        = TitleScreen.offsetX;
    int       bankCursor       = TitleScreen.offsetY;
    /**
     * Field initializers run top to bottom, so nameEditX and bankCursor must stay declared above
     * every array that uses them; declared below, they would still read 0 here. With offsetX 10
     * and offsetY 20 this array holds 47, 98, 79, 107, two x,y pairs.
     */
    int[]     returnPos        =
                               new int[]
                               { this.nameEditX + 37, this.bankCursor + 78,
                                       this.nameEditX + 69,
                                       this.bankCursor + 87 };
    int[]     defaultCursor    =
                               new int[]
                               { this.nameEditX + 73, this.bankCursor + 75,
                                       this.nameEditX + 96,
                                       this.bankCursor + 77 };
    int       shiftValue       = -6;
    int       pixelRate        = 52;

    /**
     * Holds 24 values, filled by the block below as 12 x,y pairs. The block runs right after this
     * array is created and before the fields declared after it.
     */
    int[]     transitionData   = new int[24];
    {
        this.transitionData[0] = this.nameEditX + 6;
        this.transitionData[1] = this.bankCursor + 23;
        this.transitionData[2] = this.nameEditX + 56;
        this.transitionData[3] = this.bankCursor + 23;
        this.transitionData[4] = this.nameEditX + 56;
        this.transitionData[5] = this.bankCursor + 27;
        this.transitionData[6] = this.nameEditX + 85;
        this.transitionData[7] = this.bankCursor + 33;
        this.transitionData[8] = this.nameEditX + 121;
        this.transitionData[9] = this.bankCursor + 33;
        this.transitionData[10] = this.nameEditX + 57;
        this.transitionData[11] = this.bankCursor + 41;
        this.transitionData[12] = this.nameEditX + 85;
        this.transitionData[13] = this.bankCursor + 46;
        this.transitionData[14] = this.nameEditX + 121;
        this.transitionData[15] = this.bankCursor + 46;
        this.transitionData[16] = this.nameEditX + 57;
        this.transitionData[17] = this.bankCursor + 54;
        this.transitionData[18] = this.nameEditX + 155;
        this.transitionData[19] = this.bankCursor + 27;
        this.transitionData[20] = this.nameEditX + 160;
        this.transitionData[21] = this.bankCursor + 40;
        this.transitionData[22] = this.nameEditX + 160;
        this.transitionData[23] = this.bankCursor + 54;
    }

    int[]     directions       = new int[] { -1, 0, 1 };
    int[]     footerRect       =
                               new int[]
                               { this.nameEditX + 115, this.bankCursor + 178,
                                       this.nameEditX + 166,
                                       this.bankCursor + 183 };
    int[]     lineEnds         =
                               new int[]
                               { this.nameEditX + 42, this.bankCursor + 72,
                                       this.nameEditX + 106,
                                       this.bankCursor + 72 };
    /**
     * Two rows of x1, y1, x2, y2. Both rows keep y equal, so each is a horizontal run 8 pixels
     * long, starting at x offsets 44 and 108.
     */
    int[][]   lineSegments     =
                               new int[][]
                               { { this.nameEditX + 44, this.bankCursor + 72,
                                       this.nameEditX + 52, this.bankCursor + 72 },
                                 { this.nameEditX + 108, this.bankCursor + 72,
                                       this.nameEditX + 116, this.bankCursor + 72 } };
    /**
     * Six x,y pairs; the last four share x offset 80.
     */
    int[]     iconPos          =
                               new int[]
                               { this.nameEditX + 9, this.bankCursor + 83,
                                       this.nameEditX + 25, this.bankCursor + 81,
                                       this.nameEditX + 80, this.bankCursor + 73,
                                       this.nameEditX + 80, this.bankCursor + 71,
                                       this.nameEditX + 80, this.bankCursor + 184,
                                       this.nameEditX + 80, this.bankCursor + 186 };
    int       barWidth         = 82;
    int       barHeight        = 18;
    /**
     * Thirteen x,y pairs. The eight at x offset 55 step down by 13 pixels each, from y offset 78
     * to 169 (78 + 7 × 13).
     */
    int[]     rowPos           =
                               new int[]
                               { this.nameEditX + 7, this.bankCursor + 75,
                                       this.nameEditX + 55, this.bankCursor + 78,
                                       this.nameEditX + 55, this.bankCursor + 91,
                                       this.nameEditX + 55, this.bankCursor + 104,
                                       this.nameEditX + 55, this.bankCursor + 117,
                                       this.nameEditX + 55, this.bankCursor + 130,
                                       this.nameEditX + 55, this.bankCursor + 143,
                                       this.nameEditX + 55, this.bankCursor + 156,
                                       this.nameEditX + 55, this.bankCursor + 169,
                                       this.nameEditX + 69, this.bankCursor + 75,
                                       this.nameEditX + 121, this.bankCursor + 75,
                                       this.nameEditX + 116, this.bankCursor + 78,
                                       this.nameEditX + 168, this.bankCursor + 78 };
    /**
     * Eight x,y pairs on the same base as the arrays above.
     */
    int[]     markerPos        =
                               new int[]
                               { this.nameEditX + 10, this.bankCursor + 70,
                                       this.nameEditX + 11, this.bankCursor + 73,
                                       this.nameEditX + 26, this.bankCursor + 72,
                                       this.nameEditX + 1, this.bankCursor + 74,
                                       this.nameEditX + 6, this.bankCursor + 182,
                                       this.nameEditX + 157, this.bankCursor + 167,
                                       this.nameEditX + 159, this.bankCursor + 87,
                                       this.nameEditX + 159, this.bankCursor + 167 };
    int       listWidth        = 75;
    int       listRowHeight    = 18;
    int       listRows         = 5;
    /**
     * Two groups of three values: an x, a y and a constant 18.
     */
    int[]     slotRects        =
                               new int[]
                               { this.nameEditX + 70, this.bankCursor + 91, 18,
                                       this.nameEditX + 86, this.bankCursor + 90, 18 };
    /**
     * These scalars get their values at declaration, so they are already set when the constructor
     * starts.
     */
    int       headerX          = this.nameEditX + 4;
    int       headerY          = this.bankCursor + 22;
    int       labelX           = this.nameEditX + 42;
    int       labelY           = this.bankCursor + 25;
    int       stepCount        = 2;

    int       animMode         = 0;
    int       padding          = 4;
    int       radius0          = 20;
    int       cellRows         = 27;
    int       cellCols         = 27;

    /**
     * The fields from here to centerY have no initializer and stay 0 until the constructor assigns
     * them, so nothing should read them before construction ends.
     */
    int       titleX;
    int       titleY;
    int       valueX;
    int       valueY;
    int       hintX;
    int       hintY;
    int       gapWidth;
    int       boxTop;
    int       footerY;
    int[]     layoutData2;
    int       counter;
    int       seedValue;
    int[]     pathData;
    int[]     pathData1;
    int[]     pathData2;
    int[]     pathData3;
    int[]     pathData4;
    int       panelWidth0;
    int       panelHeight0;
    int       boxWidth;
    int       boxHeight;
    int       centerX;
    int       centerY;

    /**
     * Runs after every field initializer and the instance block, so nameEditX and bankCursor
     * already hold the base values used below.
     */
    public Layout() {
        int[] pair = new int[] { 11, 12 };
        this.titleX = this.nameEditX + 10;
        this.titleY = this.bankCursor + 4;
        this.valueX = this.nameEditX + 60;
        this.valueY = this.bankCursor + 94;
        this.hintX = this.nameEditX + 4;
        this.hintY = this.bankCursor + 85;
        this.gapWidth = 18;
        this.boxTop = this.nameEditX + 6;
        this.footerY = this.bankCursor + 175;
        // Three x,y pairs.
        this.layoutData2 = new int[] { this.nameEditX + 4, this.bankCursor + 82, this.nameEditX + 21, this.bankCursor + 85, this.nameEditX + 35, this.bankCursor + 84 };
        this.counter = 5;
        this.seedValue = -2007556337;
        // Eleven x,y pairs, 22 values.
        this.pathData = new int[] { this.nameEditX + 41, this.bankCursor + 51,
                this.nameEditX + 115, this.bankCursor + 51,
                this.nameEditX + 100, this.bankCursor + 54,
                this.nameEditX + 4, this.bankCursor + 52, this.nameEditX + 4,
                this.bankCursor + 40, this.nameEditX + 24,
                this.bankCursor + 60, this.nameEditX + 88,
                this.bankCursor + 60, this.nameEditX + 88,
                this.bankCursor + 20, this.nameEditX + 83,
                this.bankCursor + 46, this.nameEditX + 83,
                this.bankCursor + 176, this.nameEditX + 121,
                this.bankCursor + 76 };
        // Also eleven x,y pairs, the same length as pathData.
        this.pathData1 = new int[] { this.nameEditX + 30,
                this.bankCursor + 40, this.nameEditX + 104,
                this.bankCursor + 40, this.nameEditX + 4, this.bankCursor + 42,
                this.nameEditX + 4, this.bankCursor + 41, this.nameEditX + 4,
                this.bankCursor + 40, this.nameEditX + 24,
                this.bankCursor + 48, this.nameEditX + 88,
                this.bankCursor + 48, this.nameEditX + 88,
                this.bankCursor + 50, this.nameEditX + 83,
                this.bankCursor + 35, this.nameEditX + 83,
                this.bankCursor + 155, this.nameEditX + 104,
                this.bankCursor + 65 };
        // Five x,y pairs.
        this.pathData2 = new int[] { this.nameEditX + 4, this.bankCursor + 35,
                this.nameEditX + 26, this.bankCursor + 38, this.nameEditX + 41,
                this.bankCursor + 37, this.nameEditX + 160,
                this.bankCursor + 38, this.nameEditX + 6,
                this.bankCursor + 36 };
        // Same as pathData2 except that the second and third x values sit 2 pixels further right.
        this.pathData3 = new int[] { this.nameEditX + 4, this.bankCursor + 35,
                this.nameEditX + 28, this.bankCursor + 38, this.nameEditX + 43,
                this.bankCursor + 37, this.nameEditX + 160,
                this.bankCursor + 38, this.nameEditX + 6,
                this.bankCursor + 36 };
        // Two points sharing x offset 115, 63 pixels apart vertically (85 to 148).
        this.pathData4 = new int[] { this.nameEditX + 115,
                this.bankCursor + 85, this.nameEditX + 115,
                this.bankCursor + 148 };
        // A 176 × 208 panel and a 176 × 48 box; only the box size feeds the centering below.
        this.panelWidth0 = 176;
        this.panelHeight0 = 208;
        this.boxWidth = 176;
        this.boxHeight = 48;
        // center the box on the screen
        // Integer division drops an odd pixel. For example, a 240-wide screen gives (240 - 176) /
        // 2 = 32, and a screen narrower than the box gives a negative left edge.
        this.centerX = (TitleScreen.screenWidth - this.boxWidth) / 2;
        // A 48-high box on a 320-high screen gives a top of (320 - 48) / 2 = 136.
        this.centerY = (TitleScreen.screenHeight - this.boxHeight) / 2;
    }
}
