/*
 * Computes the pixel geometry of a four-seat table screen: dialog and button rectangles, per-seat
 * hand anchors and step vectors, discard areas, text positions and chat bubble spots, all held in
 * public fields for drawing and touch code to read. The constructor classifies the device as phone
 * or tablet from the physical width of its display, and setSize stores a landscape size and calls
 * updatePosition. updatePosition builds dialog rectangles directly in pixels. It then fills the
 * table layout in the units of one of six fixed base resolutions, picked by device class and
 * aspect ratio, and converts every base value to pixels with one uniform scale and centring
 * offset. showQuestion and showSelfQuestion run after a layout exists and size a row of answer
 * buttons from the flags in Settings.m_GameView.m_nType. Some results go straight into
 * Settings.m_GameView.m_ButtonRect and m_ButtonShow, so Settings.m_GameView must be set before
 * this class is constructed or resized.
 */
package com.ralsanor.mj.data;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.ralsanor.mj.GameActivity;
import com.ralsanor.mj.Settings;

/**
 * Per-seat arrays have five slots; updatePosition fills indices 1 to 4 of the rect arrays and
 * leaves index 0 of m_HandRect, m_AskRect, m_ImageRect and m_WasteRect as null, while a few step
 * arrays also get an index 0 entry.
 */
public class TablePosition {
	/**
	 * Button sizes in base units. showQuestion and showSelfQuestion multiply them by the already
	 * scaled m_nButtonRatio, so the results are pixels.
	 */
	public final static float BUTTON_WIDTH = 60.6f;
	public final static float BUTTON_HEIGHT = 69.6f;
	public final static float BUTTON_WIDTH_SMALL = 58.8f;
	public final static float BUTTON_HEIGHT_SMALL = 32.4f;
	/**
	 * A pixel height, not a base unit: updatePosition subtracts it from m_Height unscaled, so the
	 * reserved band is the same number of pixels on every screen.
	 */
	public final static float ADMOB_HEIGHT = 75;
	public final static int WASTE_WIDTH = 8;
	public final static float WASTE_HEIGHT = 4.5f;

	/**
	 * Screen size in pixels, 0 until setSize runs; after setSize, m_Width is never smaller than
	 * m_Height.
	 */
	public int m_Width = 0;
	public int m_Height = 0;

	/**
	 * Text size in base units (24, or 16 on the narrow phone layout) until the scaling pass in
	 * updatePosition turns it into pixels.
	 */
	public float m_nTextSize;
	/**
	 * Set per layout branch (2.4 on phones except the narrow one, 1.6 there, 2.4 on tablets) and
	 * then multiplied by m_nRatio; with m_nRatio 1.25, 2.4 becomes 3.0.
	 */
	public float m_nButtonRatio;
	/**
	 * Scale of the hand at index 4, whose rectangle also bounds the hit-test area; copied into
	 * m_HandRatio[4] and used for m_nHitTestEndBaseY before it is itself converted.
	 */
	public float m_nHandRatio;
	/**
	 * Discard scale: 0.7 times m_HandRatio[1] on the two wider phone layouts (1.05), 0.7 on the
	 * narrow phone layout, 1.0 on tablets, then multiplied by m_nRatio.
	 */
	public float m_nWasteRatio;
	public float m_nDiPaiRatio;
	public float m_nPictureRatio;

	/**
	 * Origin, stride and sizes of the answer button row; showQuestion and showSelfQuestion write
	 * pixel values here and the drawing code can place button i at m_nButtonBaseX + i *
	 * m_nButtonDX.
	 */
	public float m_nButtonBaseX;
	public float m_nButtonBaseY;
	public float m_nButtonDX;
	public float m_nButtonWidth;
	public float m_nButtonHeight;
	public float m_nButtonWidthSmall;
	public float m_nButtonHeightSmall;

	/**
	 * One rectangle per seat index, in base units inside the branch, converted in place to pixels
	 * by updateRects at the end of updatePosition.
	 */
	public RectF m_HandRect[] = new RectF[5];
	/**
	 * m_HandRatio is the per-seat scale; m_HandShowRatio equals it for seats 1 to 3 and is 0.9
	 * times it for seat 4, e.g. 1.944 gives 1.7496 before scaling.
	 */
	public float m_HandRatio[] = new float[5];
	public float m_HandShowRatio[] = new float[5];
	/**
	 * Per-seat step vector, 27 base units times the seat's ratio along the direction its hand
	 * runs: seat 1 steps up, seat 3 down, seat 2 left and seat 4 right.
	 */
	public float m_Handdx[] = new float[5];
	public float m_Handdy[] = new float[5];
	/**
	 * A second, smaller step of 4 units times the seat ratio in the same direction as
	 * m_Handdx/m_Handdy, except seat 4 on tablets where it is 1 unit.
	 */
	public float m_Handdx1[] = new float[5];
	public float m_Handdy1[] = new float[5];
	/**
	 * A third offset per seat, 50 or 58 units times the seat ratio, mostly across the run
	 * direction; for seat 1 on the phone wide layout it is (6, 75).
	 */
	public float m_Handdxg[] = new float[5];
	public float m_Handdyg[] = new float[5];
	/**
	 * Per-seat symbol position; an absolute point, so the scaling pass adds m_nBaseX and m_nBaseY
	 * to it.
	 */
	public float m_Handsymbolx[] = new float[5];
	public float m_Handsymboly[] = new float[5];
	/**
	 * Step vector for the second anchor, 40 units times the ratio; only the phone branches assign
	 * it.
	 */
	public float m_Handdx2[] = new float[5];
	public float m_Handdy2[] = new float[5];
	/**
	 * Starting point of each seat's hand in base units; seat 4 starts at the hit-test origin.
	 */
	public float m_Handbasex[] = new float[5];
	public float m_Handbasey[] = new float[5];
	/**
	 * Second anchor point, which the phone branches derive from m_Handbasex/m_Handbasey; seat 4
	 * gets (0, 0).
	 */
	public float m_Handbasex2[] = new float[5];
	public float m_Handbasey2[] = new float[5];
	/**
	 * End anchors for seats 1 to 3, set only in the phone branches; seat 4 gets x 0.
	 */
	public float m_HandEndbasex[] = new float[5];
	public float m_HandEndbasey[] = new float[5];

	/**
	 * m_AskRect is the per-seat ask area and m_ImageRect the per-seat picture area; both are
	 * converted to pixels by updateRects.
	 */
	public RectF m_AskRect[] = new RectF[5];
	public RectF m_ImageRect[] = new RectF[5];

	/**
	 * Fixed rectangle in base units, converted by updateRect.
	 */
	public RectF m_LastTextRect;

	/**
	 * Bounding box of each seat's discard area, derived from m_Wastex/m_Wastey and m_nWasteRatio
	 * before conversion.
	 */
	public RectF m_WasteRect[] = new RectF[5];

	/**
	 * m_Wasteddx/m_Wasteddy is a 27-unit step and m_Wastedx/m_Wastedy a 216-unit by 37-unit
	 * offset, both times m_nWasteRatio and rotated per seat; m_Wastex/m_Wastey is the origin
	 * point.
	 */
	public float m_Wasteddx[] = new float[5];
	public float m_Wasteddy[] = new float[5];
	public float m_Wastex[] = new float[5];
	public float m_Wastey[] = new float[5];
	public float m_Wastedx[] = new float[5];
	public float m_Wastedy[] = new float[5];

	/**
	 * Chat bubble origin for seats 1 to 3 and a shared bubble width; on the two wider phone
	 * layouts the width is 220 * nBaseWidth / 1024.
	 */
	public float m_ChatX[] = new float[5];
	public float m_ChatY[] = new float[5];
	public float m_ChatW;

	public float m_nHitTestBaseX;
	public float m_nHitTestBaseY;
	public float m_nHitTestEndBaseY;

	/**
	 * m_nDiPaiCount is 4 on phone layouts and 6 on tablet layouts; the rect spans 108 ratio units
	 * from the base x and from 6 units above to 37 below the base y.
	 */
	public int m_nDiPaiCount;
	public float m_nDiPaiBaseX;
	public float m_nDiPaiBaseY;
	public float m_nDiPaiTextX;
	public float m_nDiPaiTextY;
	public RectF m_DiPaiRect;

	public float m_nMessageTextX;
	public float m_nMessageTextY;

	/**
	 * Uniform scale and offsets of the base layout; the offset is non-zero only on the axis with
	 * spare room after fitting, plus nOffset for a top ad band.
	 */
	public float m_nBaseX = 0;
	private float m_nBaseY = 0;
	public float m_nRatio = 0;

	/**
	 * Set once by the constructor; switches updatePosition and the button sizing between phone and
	 * tablet rules.
	 */
	public boolean m_bPhone = false;
	/**
	 * False with alpha 0.9 on every phone layout, true with alpha 1.0 on every tablet layout.
	 */
	public boolean m_bShowWasteAlways;
	public float m_nWasteAlpha;

	/**
	 * Dialog and dialog-button rectangles, indexed by the GameActivity dialog constants and filled
	 * in pixels by updatePosition.
	 */
	public RectF m_DialogStoreButtonRect[] = new RectF[3];
	public RectF m_DialogStoreDetailButtonRect[] = new RectF[2];
	public RectF m_DialogRect[] = new RectF[6];
	public RectF m_DialogSlotButtonRect[] = new RectF[9];
	public RectF m_DialogSlotDetailButtonRect[] = new RectF[1];
	public RectF m_DialogCaiquanButtonRect[] = new RectF[9];
	public RectF m_DialogCaseButtonRect[] = new RectF[13];

	/**
	 * Store list grid of m_nListRow by m_nListColumn cells; cells are 260 by 130 on a 270 by 140
	 * stride, leaving 10-unit gutters.
	 */
	public int m_nListRow;
	public int m_nListColumn;
	public float m_nListBaseX;
	public float m_nListBaseY;
	public float m_nListWidth;
	public float m_nListHeight;
	public float m_nListDX;
	public float m_nListDY;

	/**
	 * Slot detail grid: 6 rows by 3 columns, cells 260 by 55 f on a 270 by 60 f stride.
	 */
	public int m_nSlotRow;
	public int m_nSlotColumn;
	public float m_nSlotBaseX;
	public float m_nSlotBaseY;
	public float m_nSlotWidth;
	public float m_nSlotHeight;
	public float m_nSlotDX;
	public float m_nSlotDY;

	/**
	 * Centred 3:2 area spanning the full screen height.
	 */
	public RectF m_AnimationRect;

	/**
	 * Only classifies the device; width and height stay 0 until setSize. The display is read
	 * through Settings.m_GameView's window manager, and widthPixels reflects the current
	 * orientation, so the same device can measure differently when turned.
	 */
	public TablePosition(GameActivity context) {
		m_bPhone = false;
		m_Width = 0;
		m_Height = 0;
		DisplayMetrics dm = new DisplayMetrics();
		Settings.m_GameView.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// screens narrower than 5 inches use the phone layout
		float screenInches = dm.widthPixels / dm.xdpi;
		// Example: 2400 px wide at xdpi 400 is 6 inches, so m_bPhone stays false and the tablet
		// branches are used.
		if (screenInches < 5) {
			m_bPhone = true;
		} else {
			m_bPhone = false;
		}
	}

	/**
	 * Stores the size with the larger side as width, so setSize(800, 1280) and setSize(1280, 800)
	 * both give m_Width 1280 and m_Height 800, then rebuilds every position.
	 */
	public void setSize(int w, int h) {
		m_Width = w;
		m_Height = h;
		if (h > w) {
			m_Height = w;
			m_Width = h;
		}
		updatePosition();
	}

	/**
	 * Three stages in order: dialog rectangles computed directly in pixels, the table layout
	 * filled in base units of one branch, then the scaling pass that converts those base values in
	 * place. The branches create new RectF objects before the pass mutates them, and rects built
	 * from m_HandRect[4] inside a branch read it while it is still in base units, so both are
	 * converted together.
	 */
	public void updatePosition() {
		// Usable height. The ADMOB_HEIGHT band is kept free unless m_nAdView is ADVIEW_NONE.
		float nHeight = m_Height - (Settings.m_GameView.m_nAdView == GameActivity.ADVIEW_NONE ? 0 : ADMOB_HEIGHT);
		// When m_nAdView is ADVIEW_TOP, content moves down by the band height, so it sits below it.
		float nOffset = (Settings.m_GameView.m_nAdView == GameActivity.ADVIEW_TOP ? ADMOB_HEIGHT : 0);
		// Store dialogs use a 1280 by 800 reference scaled separately by width and height, so they
		// stretch with the screen instead of keeping their shape, and they use the full m_Height
		// without nOffset.
		float nBaseWidth = 1280;
		float nBaseHeight = 800;
		float nWidth = 1031;
		float nHeight2 = 535;
		// Example at 1280 by 800: the 1031 by 535 box spans (124.5, 132.5) to (1155.5, 667.5),
		// centred on both axes.
		m_DialogRect[GameActivity.DIALOG_STORE] = new RectF(m_Width * (nBaseWidth - nWidth) / 2 / nBaseWidth, m_Height * (nBaseHeight - nHeight2) / nBaseHeight / 2, m_Width * (nBaseWidth + nWidth) / 2 / nBaseWidth, m_Height * (nBaseHeight + nHeight2) / nBaseHeight / 2);
		// Store buttons are 100 by 50 reference units, 200 units apart, with their bottom 85 units
		// above the bottom of m_DialogRect[0].
		m_DialogStoreButtonRect[GameActivity.DIALOG_STORE_BUTTON_BACK] = new RectF(m_DialogRect[0].left + m_Width * 120 / nBaseWidth, m_DialogRect[0].bottom - m_Height * 135 / nBaseHeight, m_DialogRect[0].left + m_Width * 220 / nBaseWidth, m_DialogRect[0].bottom - m_Height * 85 / nBaseHeight);
		m_DialogStoreButtonRect[GameActivity.DIALOG_STORE_BUTTON_PREV] = new RectF(m_DialogRect[0].left + m_Width * 320 / nBaseWidth, m_DialogRect[0].bottom - m_Height * 135 / nBaseHeight, m_DialogRect[0].left + m_Width * 420 / nBaseWidth, m_DialogRect[0].bottom - m_Height * 85 / nBaseHeight);
		m_DialogStoreButtonRect[GameActivity.DIALOG_STORE_BUTTON_NEXT] = new RectF(m_DialogRect[0].left + m_Width * 520 / nBaseWidth, m_DialogRect[0].bottom - m_Height * 135 / nBaseHeight, m_DialogRect[0].left + m_Width * 620 / nBaseWidth, m_DialogRect[0].bottom - m_Height * 85 / nBaseHeight);

		// The list starts 120 units right of and below the top-left corner of m_DialogRect[0].
		m_nListBaseX = m_DialogRect[0].left + m_Width * 120 / nBaseWidth;
		m_nListBaseY = m_DialogRect[0].top + m_Height * 120 / nBaseHeight;
		m_nListRow = 2;
		m_nListColumn = 3;
		m_nListDX = m_Width * 270 / nBaseWidth;
		m_nListDY = m_Height * 140 / nBaseHeight;
		m_nListWidth = m_Width * 260 / nBaseWidth;
		m_nListHeight = m_Height * 130 / nBaseHeight;

		nWidth = 1200;
		nHeight2 = 580;
		// The detail dialog width is 1200/1280 of the screen but its height is 580/1280 of the
		// width, so its shape follows the width; at 1280 by 800 it is 580 high, from y 110 to 690.
		m_DialogRect[GameActivity.DIALOG_STORE_DETAIL] = new RectF(m_Width * (nBaseWidth - nWidth) / 2 / nBaseWidth, (m_Height - m_Width * nHeight2 / nBaseWidth) / 2, m_Width * (nBaseWidth + nWidth) / 2 / nBaseWidth, (m_Height + m_Width * nHeight2 / nBaseWidth) / 2);
		// Detail buttons are scaled by width only, 150 by 75 units, 20 units apart.
		m_DialogStoreDetailButtonRect[GameActivity.DIALOG_STORE_DETAIL_BUTTON_BUY] = new RectF(m_DialogRect[1].left + m_Width * 80 / nBaseWidth, m_DialogRect[1].bottom - m_Width * 155 / nBaseWidth, m_DialogRect[1].left + m_Width * 230 / nBaseWidth, m_DialogRect[1].bottom - m_Width * 80 / nBaseWidth);
		m_DialogStoreDetailButtonRect[GameActivity.DIALOG_STORE_DETAIL_BUTTON_CANCEL] = new RectF(m_DialogRect[1].left + m_Width * 250 / nBaseWidth, m_DialogRect[1].bottom - m_Width * 155 / nBaseWidth, m_DialogRect[1].left + m_Width * 400 / nBaseWidth, m_DialogRect[1].bottom - m_Width * 80 / nBaseWidth);

		// From here dialogs use a 1024 reference and one uniform factor f, so they keep their
		// shape and fit in the usable height.
		nBaseWidth = 1024;
		nWidth = 889;
		nHeight2 = 553;
		// dialog scale: fit 1024 wide and 660 high into the usable area
		float f = m_Width / nBaseWidth;
		// Example: 1280 by 720 with a 75 px ad band gives nHeight 645, f = min(1.25, 0.977) =
		// 0.977.
		float f2 = nHeight / 660;
		if (f2 < f) {
			f = f2;
		}
		// The slot dialog box is enlarged by 30 units on each axis over its 889 by 553 size.
		float x1 = 30;
		float y1 = 30;
		// Centred on m_Width and on the usable height, then shifted down by nOffset so it clears a
		// top band.
		m_DialogRect[GameActivity.DIALOG_SLOT] = new RectF((m_Width - (nWidth + x1) * f) / 2, (nHeight - (nHeight2 + y1) * f) / 2 + nOffset, (m_Width + (nWidth + x1) * f) / 2, (nHeight + (nHeight2 + y1) * f) / 2 + nOffset);
		// Buttons are offsets from the top-left of m_DialogRect[2]; BACK (386 to 486, 402 to 476)
		// lies inside START (307 to 566, 398 to 480), and WINGOLD lies inside the right part of
		// WIN.
		m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_DETAIL] = new RectF(m_DialogRect[2].left + 283 * f, m_DialogRect[2].top + 536 * f, m_DialogRect[2].left + 589 * f, m_DialogRect[2].top + 587 * f);
		m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_START] = new RectF(m_DialogRect[2].left + 307 * f, m_DialogRect[2].top + 398 * f, m_DialogRect[2].left + 566 * f, m_DialogRect[2].top + 480 * f);
		m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_WIN] = new RectF(m_DialogRect[2].left + 307 * f, m_DialogRect[2].top + 120 * f, m_DialogRect[2].left + 566 * f, m_DialogRect[2].top + 202 * f);
		m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_WINGOLD] = new RectF(m_DialogRect[2].left + 417 * f, m_DialogRect[2].top + 130 * f, m_DialogRect[2].left + 566 * f, m_DialogRect[2].top + 190 * f);
		m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_GOLD] = new RectF(m_DialogRect[2].left + 638 * f, m_DialogRect[2].top + 28 * f, m_DialogRect[2].left + 715 * f, m_DialogRect[2].top + 66 * f);
		m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_BACK] = new RectF(m_DialogRect[2].left + 386 * f, m_DialogRect[2].top + 402 * f, m_DialogRect[2].left + 486 * f, m_DialogRect[2].top + 476 * f);
		x1 = 12;
		y1 = 16;
		// ITEM1 to ITEM3 form a row of three 110x110 squares. x1 grows by 6 each time, widening the
		// gap between them.
		m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_ITEM1] = new RectF(m_DialogRect[2].left + (238 + x1) * f, m_DialogRect[2].top + (250 + y1) * f, m_DialogRect[2].left + (348 + x1) * f, m_DialogRect[2].top + (360 + y1) * f);
		// With f 1, ITEM1 spans x 250 to 360, ITEM2 401 to 511 and ITEM3 551 to 661, all at y 266
		// to 376.
		x1 = 18;
		m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_ITEM2] = new RectF(m_DialogRect[2].left + (383 + x1) * f, m_DialogRect[2].top + (250 + y1) * f, m_DialogRect[2].left + (493 + x1) * f, m_DialogRect[2].top + (360 + y1) * f);
		x1 = 24;
		m_DialogSlotButtonRect[GameActivity.DIALOG_SLOT_BUTTON_ITEM3] = new RectF(m_DialogRect[2].left + (527 + x1) * f, m_DialogRect[2].top + (250 + y1) * f, m_DialogRect[2].left + (637 + x1) * f, m_DialogRect[2].top + (360 + y1) * f);

		nWidth = 1000;
		nHeight2 = 502;
		// Vertically centred in the usable height with nOffset like the slot dialog.
		m_DialogRect[GameActivity.DIALOG_SLOT_DETAIL] = new RectF((nBaseWidth - nWidth) * f / 2, (nHeight - nHeight2 * f) / 2 + nOffset, (nBaseWidth + nWidth) * f / 2, (nHeight + nHeight2 * f) / 2 + nOffset);
		m_DialogSlotDetailButtonRect[GameActivity.DIALOG_SLOT_DETAIL_BUTTON_BACK] = new RectF(m_DialogRect[3].left + 120 * f, m_DialogRect[3].bottom - 155 * f, m_DialogRect[3].left + 220 * f, m_DialogRect[3].bottom - 105 * f);
		// The grid starts 120 f right of and 90 f below the top-left of m_DialogRect[3].
		m_nSlotBaseX = m_DialogRect[3].left + 120 * f;
		m_nSlotBaseY = m_DialogRect[3].top + 90 * f;
		m_nSlotRow = 6;
		m_nSlotColumn = 3;
		m_nSlotDX = 270 * f;
		m_nSlotDY = 60 * f;
		m_nSlotWidth = 260 * f;
		m_nSlotHeight = 55 * f;

		nWidth = 786;
		nHeight2 = 460;
		// A 786 by 460 f box centred on m_Width and the usable height, shifted by nOffset.
		m_DialogRect[GameActivity.DIALOG_CAIQUAN] = new RectF((m_Width - nWidth * f) / 2, (nHeight - nHeight2 * f) / 2 + nOffset, (m_Width + nWidth * f) / 2, (nHeight + nHeight2 * f) / 2 + nOffset);
		// JIANZI, SHITOU and BU are three adjacent 98 unit cells, from 254 to 548, in that order left
		// to right.
		m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_SHITOU] = new RectF(m_DialogRect[4].left + 352 * f, m_DialogRect[4].top + 440 * f, m_DialogRect[4].left + 450 * f, m_DialogRect[4].top + 538 * f);
		m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_JIANZI] = new RectF(m_DialogRect[4].left + 254 * f, m_DialogRect[4].top + 440 * f, m_DialogRect[4].left + 352 * f, m_DialogRect[4].top + 538 * f);
		m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_BU] = new RectF(m_DialogRect[4].left + 450 * f, m_DialogRect[4].top + 440 * f, m_DialogRect[4].left + 548 * f, m_DialogRect[4].top + 538 * f);
		// BACK shares SHITOU's column (352 to 450) but is shorter, 453 to 525.
		m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_BACK] = new RectF(m_DialogRect[4].left + 352 * f, m_DialogRect[4].top + 453 * f, m_DialogRect[4].left + 450 * f, m_DialogRect[4].top + 525 * f);
		// CLOUD starts 60 f above the dialog top, so it reaches outside the box.
		m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_CLOUD] = new RectF(m_DialogRect[4].left + 200 * f, m_DialogRect[4].top - 60 * f, m_DialogRect[4].left + 467 * f, m_DialogRect[4].top + 155 * f);
		m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_MESSAGE] = new RectF(m_DialogRect[4].left + 260 * f, m_DialogRect[4].top + 10 * f, m_DialogRect[4].left + 420 * f, m_DialogRect[4].top + 70 * f);
		// LEFT and RIGHT are 151 f squares side by side with an 8 f gap between 393 and 401.
		m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_LEFT] = new RectF(m_DialogRect[4].left + 242 * f, m_DialogRect[4].top + 210 * f, m_DialogRect[4].left + 393 * f, m_DialogRect[4].top + 361 * f);
		m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_RIGHT] = new RectF(m_DialogRect[4].left + 401 * f, m_DialogRect[4].top + 210 * f, m_DialogRect[4].left + 552 * f, m_DialogRect[4].top + 361 * f);
		// COUNT spans 760 to 852 f, past the 786 f dialog width, so it sticks out on the right.
		m_DialogCaiquanButtonRect[GameActivity.DIALOG_CAIQUAN_BUTTON_COUNT] = new RectF(m_DialogRect[4].left + 760 * f, m_DialogRect[4].top + 220 * f, m_DialogRect[4].left + 852 * f, m_DialogRect[4].top + 306 * f);

		nWidth = 800;
		nHeight2 = 600;
		// An 800 by 600 f box centred like the caiquan dialog.
		m_DialogRect[GameActivity.DIALOG_CASE] = new RectF((m_Width - nWidth * f) / 2, (nHeight - nHeight2 * f) / 2 + nOffset, (m_Width + nWidth * f) / 2, (nHeight + nHeight2 * f) / 2 + nOffset);
		// CASE1 to CASE8 form 2 rows of 4 cells, each 200x200 f. Rows start 100 and 300 below
		// the dialog top; index = x + y * 4.
		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < 4; x++) {
				m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_CASE1 + x + y * 4] = new RectF(m_DialogRect[5].left + x * 200 * f, m_DialogRect[5].top + (100 + y * 200) * f, m_DialogRect[5].left + (x + 1) * 200 * f, m_DialogRect[5].top + (300 + y * 200) * f);
			}
		}
		// BACK (650 to 750) and COUNT (654 to 746) overlap almost exactly in the top-right corner.
		m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_BACK] = new RectF(m_DialogRect[5].left + 650 * f, m_DialogRect[5].top + 13 * f, m_DialogRect[5].left + 750 * f, m_DialogRect[5].top + 87 * f);
		m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_COUNT] = new RectF(m_DialogRect[5].left + 654 * f, m_DialogRect[5].top + 0 * f, m_DialogRect[5].left + 746 * f, m_DialogRect[5].top + 86 * f);
		// WIN and WINGOLD share the right edge at 529 f; WINGOLD is the narrower inner part.
		m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_WIN] = new RectF(m_DialogRect[5].left + 270 * f, m_DialogRect[5].top, m_DialogRect[5].left + 529 * f, m_DialogRect[5].top + 82 * f);
		m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_WINGOLD] = new RectF(m_DialogRect[5].left + 390 * f, m_DialogRect[5].top + 10 * f, m_DialogRect[5].left + 529 * f, m_DialogRect[5].top + 70 * f);
		// MSG is a strip along the bottom 80 f of the dialog, from 100 to 700 f across.
		m_DialogCaseButtonRect[GameActivity.DIALOG_CASE_BUTTON_MSG] = new RectF(m_DialogRect[5].left + 100 * f, m_DialogRect[5].top + 520 * f, m_DialogRect[5].left + 700 * f, m_DialogRect[5].top + 600 * f);

		// Uses the usable height, so an ad band raises the ratio: 1280 by 800 gives 1.6 (medium)
		// without a band and 1280 / 725 = 1.77 (wide) with one; 1024 by 768 gives 1.33 (narrow).
		float screenRatio = m_Width / nHeight;
		if (m_bPhone) {
			if (screenRatio > 1.7) { // phone, wide screen

				// All values in this branch are in an 854 by 480 base frame and are converted by
				// the scaling pass below.
				nBaseWidth = 854;
				nBaseHeight = 480;
				// Seats 1 to 3 share scale 1.5; m_HandRatio[3] and m_HandRatio[2] copy it below,
				// so changing it here changes all three.
				m_HandRatio[1] = 1.5f;
				m_HandShowRatio[1] = m_HandRatio[1];
				m_Handsymboly[1] = 100;
				m_Handsymbolx[1] = 814;
				// Example: 794 - 55.5 = 738.5 and 340 - 40.5 = 299.5; the second anchor is 90
				// units higher at y 209.5.
				m_Handbasex[1] = 794 - 37 * m_HandRatio[1];
				m_Handbasey[1] = 340 - 27 * m_HandRatio[1];
				m_Handbasex2[1] = 794;
				m_Handbasey2[1] = m_Handbasey[1] - 60 * m_HandRatio[1];
				m_Handdx2[1] = -40 * m_HandRatio[1];
				m_Handdy2[1] = 0;
				m_Handdx[1] = 0;
				m_Handdy[1] = -27 * m_HandRatio[1];
				m_Handdx1[1] = 0;
				m_Handdy1[1] = -4 * m_HandRatio[1];
				m_Handdxg[1] = 4 * m_HandRatio[1];
				m_Handdyg[1] = 50 * m_HandRatio[1];

				// Seat 3 mirrors seat 1 on the left side: it steps down by 40.5 instead of up,
				// from (60, 90).
				m_HandRatio[3] = m_HandRatio[1];
				m_HandShowRatio[3] = m_HandRatio[3];
				m_Handsymboly[3] = 210;
				m_Handsymbolx[3] = 0;
				m_Handbasex[3] = 40 * m_HandRatio[3];
				m_Handbasey[3] = 60 * m_HandRatio[3];
				m_Handbasex2[3] = m_Handbasex[3] - 10 * m_HandRatio[3];
				m_Handbasey2[3] = m_Handbasey[3] + 60 * m_HandRatio[3];
				m_Handdx2[3] = 40 * m_HandRatio[3];
				m_Handdy2[3] = 0;
				m_Handdx[3] = 0;
				m_Handdy[3] = 27 * m_HandRatio[3];
				m_Handdx1[3] = 0;
				m_Handdy1[3] = 4 * m_HandRatio[3];
				m_Handdxg[3] = 4 * m_HandRatio[3];
				m_Handdyg[3] = -58 * m_HandRatio[3];

				// Seat 2 runs along the top, stepping left by 40.5 from x 511.5.
				m_HandRatio[2] = m_HandRatio[1];
				m_HandShowRatio[2] = m_HandRatio[2];
				m_Handsymbolx[2] = 367;
				m_Handsymboly[2] = 0;
				m_Handbasex[2] = 552 - 27 * m_HandRatio[2];
				m_Handbasey[2] = 30 * m_HandRatio[2];
				m_Handbasex2[2] = m_Handbasex[2];
				m_Handbasey2[2] = m_Handbasey[2] - 10 * m_HandRatio[2];
				m_Handdx2[2] = 0;
				m_Handdy2[2] = 40 * m_HandRatio[2];
				m_Handdx[2] = -27 * m_HandRatio[2];
				m_Handdy[2] = 0;
				m_Handdx1[2] = -4 * m_HandRatio[2];
				m_Handdy1[2] = 0;
				m_Handdxg[2] = 58 * m_HandRatio[2];
				m_Handdyg[2] = -4 * m_HandRatio[2];

				// The index-4 hand is larger (1.944) and starts at (76, 370), with its hit-test
				// line at 370 - 77.76 = 292.24.
				m_nHandRatio = 1.944f;
				m_nHitTestBaseX = 76;
				m_nHitTestBaseY = 370;
				m_nHitTestEndBaseY = m_nHitTestBaseY - 40 * m_nHandRatio;
				m_HandRatio[4] = m_nHandRatio;
				m_HandShowRatio[4] = m_HandRatio[4] * 0.9f;
				m_Handsymbolx[4] = 90;
				m_Handsymboly[4] = 445;
				m_Handbasex[4] = m_nHitTestBaseX;
				m_Handbasey[4] = m_nHitTestBaseY;
				m_Handbasex2[4] = 0;
				m_Handbasey2[4] = 0;
				m_Handdx[4] = 27 * m_HandRatio[4];
				m_Handdy[4] = 0;
				m_Handdx1[4] = 4 * m_HandRatio[4];
				m_Handdy1[4] = 0;
				m_Handdxg[4] = -50 * m_HandRatio[4];
				m_Handdyg[4] = -4 * m_HandRatio[4];

				m_HandEndbasex[1] = 254;
				m_HandEndbasey[1] = 300;
				m_HandEndbasex[3] = 60;
				m_HandEndbasey[3] = 150;
				m_HandEndbasex[2] = 147;
				m_HandEndbasey[2] = 90;
				// Index 0 gets the same rightward step shape as seat 4 but at the side-seat scale
				// m_HandRatio[1].
				m_Handdx[0] = 27 * m_HandRatio[1];
				m_Handdy[0] = 0;
				m_Handdx1[0] = 4 * m_HandRatio[1];
				m_Handdy1[0] = 0;
				m_Handdxg[0] = -50 * m_HandRatio[1];
				m_Handdyg[0] = -4 * m_HandRatio[1];
				m_HandEndbasex[4] = 0;

				// Seat 1 hugs the right edge, seat 3 the left edge, seat 2 the top, and seat 4
				// runs from the hit-test x to the right edge of the base frame.
				m_HandRect[1] = new RectF(674, 40, nBaseWidth, 340);
				m_HandRect[3] = new RectF(0, 90, 180, 390);
				m_HandRect[2] = new RectF(177, 0, 612, 180);
				// Spans 4 hand units above to 37 below the hit-test y: 362.22 to 441.93 here.
				m_HandRect[4] = new RectF(m_nHitTestBaseX, m_nHitTestBaseY - 4 * m_nHandRatio, nBaseWidth, m_nHitTestBaseY + 37 * m_nHandRatio);

				// Fixed picture boxes near each seat's hand corner; seat 4's box sits at the left
				// edge below its hand start.
				m_ImageRect[1] = new RectF(794, 250, nBaseWidth, 340);
				m_ImageRect[3] = new RectF(0, 90, 60, 180);
				m_ImageRect[2] = new RectF(552, 0, 552 + 60, 90);
				m_ImageRect[4] = new RectF(0, 370, 72, 370 + 108);

				// Ask areas use twice the side-seat scale, 3.0, giving 81 by 111 boxes.
				float ratio = 2 * m_HandRatio[1];
				// Both side ask rects use m_Handsymboly[3] (210) for their vertical centre, so
				// they share the band 154.5 to 265.5; seat 1's ends at the second anchor x 794.
				m_AskRect[1] = new RectF(m_Handbasex2[1] - 27 * ratio, m_Handsymboly[3] - 37 * ratio / 2, m_Handbasex2[1], m_Handsymboly[3] + 37 * ratio / 2);
				m_AskRect[3] = new RectF(m_Handbasex[3], m_Handsymboly[3] - 37 * ratio / 2, m_Handbasex[3] + 27 * ratio, m_Handsymboly[3] + 37 * ratio / 2);
				// Seat 2's ask rect is centred on the base frame: 427 ± 40.5, from y 45 to 156.
				m_AskRect[2] = new RectF(nBaseWidth / 2 - 27 * m_HandRatio[3], 45, nBaseWidth / 2 + 27 * m_HandRatio[3], 45 + 37 * ratio);
				// Seat 4's ask area spans from the hit-test x to the right edge, y 364 to 460.
				m_AskRect[4] = new RectF(m_nHitTestBaseX, m_nHitTestBaseY - 6, nBaseWidth, 460);

				// 0.7 times 1.5 gives 1.05.
				m_nWasteRatio = 0.7f * m_HandRatio[1];
				m_bShowWasteAlways = false;
				m_nWasteAlpha = 0.9f;
				m_Wasteddx[1] = 0;
				m_Wasteddy[1] = 27 * m_nWasteRatio;
				// Discard origins are placed around the frame centre 427 with 3-unit gaps: seat 1
				// at 543.4, seat 3 at 427 - 3 - 152.25 = 271.75.
				m_Wastex[1] = nBaseWidth / 2 + 3 + 108 * m_nWasteRatio;
				m_Wastey[1] = 225 - 108 * m_nWasteRatio;
				m_Wastedx[1] = 37 * m_nWasteRatio;
				m_Wastedy[1] = -216 * m_nWasteRatio;

				m_Wasteddx[3] = 0;
				m_Wasteddy[3] = -27 * m_nWasteRatio;
				m_Wastex[3] = nBaseWidth / 2 - 3 - 145 * m_nWasteRatio;
				m_Wastey[3] = 225 + 81 * m_nWasteRatio;
				m_Wastedx[3] = -37 * m_nWasteRatio;
				m_Wastedy[3] = 216 * m_nWasteRatio;

				m_Wasteddx[2] = 27 * m_nWasteRatio;
				m_Wasteddy[2] = 0;
				m_Wastex[2] = nBaseWidth / 2 - 108 * m_nWasteRatio;
				m_Wastey[2] = 223 - 37 * m_nWasteRatio;
				m_Wastedx[2] = -216 * m_nWasteRatio;
				m_Wastedy[2] = -37 * m_nWasteRatio;

				m_Wasteddx[4] = -27 * m_nWasteRatio;
				m_Wasteddy[4] = 0;
				m_Wastex[4] = nBaseWidth / 2 + 81 * m_nWasteRatio;
				m_Wastey[4] = 227;
				m_Wastedx[4] = 216 * m_nWasteRatio;
				m_Wastedy[4] = 37 * m_nWasteRatio;

				// Seat 1's box extends upward from m_Wastey[1]; seat 4's extends downward from
				// m_Wastey[4].
				m_WasteRect[1] = new RectF(m_Wastex[1], m_Wastey[1] - 216 * m_nWasteRatio, m_Wastex[1] + 166.5f * m_nWasteRatio, m_Wastey[1]);
				m_WasteRect[3] = new RectF(m_Wastex[3] - 129.5f * m_nWasteRatio, m_Wastey[3] - 189 * m_nWasteRatio, m_Wastex[3] + 37 * m_nWasteRatio, m_Wastey[3] + 27 * m_nWasteRatio);
				m_WasteRect[2] = new RectF(m_Wastex[2] - 216 * m_nWasteRatio, m_Wastey[2] - 37 * m_nWasteRatio * 3.5f, m_Wastex[2], m_Wastey[2] + 37 * m_nWasteRatio);
				m_WasteRect[4] = new RectF(m_Wastex[4] - 189 * m_nWasteRatio, m_Wastey[4], m_Wastex[4] + 27 * m_nWasteRatio, m_Wastey[4] + 166.5f * m_nWasteRatio);

				m_LastTextRect = new RectF(747, 0, 827, 60);

				m_nDiPaiRatio = m_HandRatio[1];
				m_nDiPaiCount = 4;
				m_nDiPaiBaseX = 641;
				m_nDiPaiBaseY = 10;
				// The count text sits 89 ratio units right of the base, 774.5 here; the rect spans
				// x 641 to 803 and y 1 to 65.5.
				m_nDiPaiTextX = m_nDiPaiBaseX + 89 * m_nDiPaiRatio;
				m_nDiPaiTextY = m_nDiPaiBaseY;
				m_DiPaiRect = new RectF(m_nDiPaiBaseX, m_nDiPaiBaseY - 6 * m_nDiPaiRatio, m_nDiPaiBaseX + 108 * m_nDiPaiRatio, m_nDiPaiBaseY + 37 * m_nDiPaiRatio);

				// Base font size; becomes pixels after the scaling pass.
				m_nTextSize = 24;
				// 854 - 486 = 368: the message text starts 250 hand units from the right edge.
				m_nMessageTextX = nBaseWidth - m_nHandRatio * 250;
				m_nMessageTextY = 0;

				// 1.6 × 1.5 = 2.4, the base button scale before conversion.
				m_nButtonRatio = 1.6f * m_HandRatio[1];
				ratio = m_nButtonRatio;
				// 141.12 by 77.76 base units with its top-left at (240, 210).
				Settings.m_GameView.m_ButtonRect[2] = new RectF(240, 210, 240 + BUTTON_WIDTH_SMALL * ratio, 210 + BUTTON_HEIGHT_SMALL * ratio);
				// A 141.12 square ending 10 units left of ButtonRect[2] and centred on the same y:
				// top 210 - 31.68 = 178.32, centre 248.88 for both.
				Settings.m_GameView.m_ButtonRect[10] = new RectF(230 - BUTTON_WIDTH_SMALL * ratio, 210 - (BUTTON_WIDTH_SMALL - BUTTON_HEIGHT_SMALL) * ratio / 2, 230, 210 - (BUTTON_WIDTH_SMALL - BUTTON_HEIGHT_SMALL) * ratio / 2 + BUTTON_WIDTH_SMALL * ratio);
				Settings.m_GameView.m_ButtonRect[0] = new RectF(0, 0, 75, 90);
				Settings.m_GameView.m_ButtonRect[1] = new RectF(75, 15, 135, 75);

				// 220 × 854 / 1024 = 183.48.
				m_ChatW = 220 * nBaseWidth / 1024;
				// Seat 1's bubble ends at its second anchor x: 794 - 183.48 = 610.52.
				m_ChatX[1] = m_Handbasex2[1] - m_ChatW;
				m_ChatY[1] = m_Handsymboly[1];
				m_ChatX[2] = m_Handsymbolx[2];
				m_ChatY[2] = 60 * m_HandRatio[2];
				m_ChatX[3] = m_Handbasex[3];
				m_ChatY[3] = m_Handsymboly[3];

			} else if (screenRatio > 1.59) { // phone, medium screen

				// Same construction as the wide phone layout in an 800 by 480 frame: seat
				// positions shift left, the centre becomes 400 and the index-4 hand scale drops to
				// 1.8.
				nBaseWidth = 800;
				nBaseHeight = 480;
				m_HandRatio[1] = 1.5f;
				m_HandShowRatio[1] = m_HandRatio[1];
				m_Handsymboly[1] = 100;
				m_Handsymbolx[1] = 760;
				m_Handbasex[1] = 740 - 37 * m_HandRatio[1];
				m_Handbasey[1] = 340 - 27 * m_HandRatio[1];
				m_Handbasex2[1] = 740;
				m_Handbasey2[1] = m_Handbasey[1] - 60 * m_HandRatio[1];
				m_Handdx2[1] = -40 * m_HandRatio[1];
				m_Handdy2[1] = 0;
				m_Handdx[1] = 0;
				m_Handdy[1] = -27 * m_HandRatio[1];
				m_Handdx1[1] = 0;
				m_Handdy1[1] = -4 * m_HandRatio[1];
				m_Handdxg[1] = 4 * m_HandRatio[1];
				m_Handdyg[1] = 50 * m_HandRatio[1];

				m_HandRatio[3] = m_HandRatio[1];
				m_HandShowRatio[3] = m_HandRatio[3];
				m_Handsymboly[3] = 210;
				m_Handsymbolx[3] = 0;
				m_Handbasex[3] = 40 * m_HandRatio[3];
				m_Handbasey[3] = 60 * m_HandRatio[3];
				m_Handbasex2[3] = m_Handbasex[3] - 10 * m_HandRatio[3];
				m_Handbasey2[3] = m_Handbasey[3] + 60 * m_HandRatio[3];
				m_Handdx2[3] = 40 * m_HandRatio[3];
				m_Handdy2[3] = 0;
				m_Handdx[3] = 0;
				m_Handdy[3] = 27 * m_HandRatio[3];
				m_Handdx1[3] = 0;
				m_Handdy1[3] = 4 * m_HandRatio[3];
				m_Handdxg[3] = 4 * m_HandRatio[3];
				m_Handdyg[3] = -58 * m_HandRatio[3];

				m_HandRatio[2] = m_HandRatio[1];
				m_HandShowRatio[2] = m_HandRatio[2];
				m_Handsymbolx[2] = 340;
				m_Handsymboly[2] = 0;
				m_Handbasex[2] = 525 - 27 * m_HandRatio[2];
				m_Handbasey[2] = 30 * m_HandRatio[2];
				m_Handbasex2[2] = m_Handbasex[2];
				m_Handbasey2[2] = m_Handbasey[2] - 10 * m_HandRatio[2];
				m_Handdx2[2] = 0;
				m_Handdy2[2] = 40 * m_HandRatio[2];
				m_Handdx[2] = -27 * m_HandRatio[2];
				m_Handdy[2] = 0;
				m_Handdx1[2] = -4 * m_HandRatio[2];
				m_Handdy1[2] = 0;
				m_Handdxg[2] = 58 * m_HandRatio[2];
				m_Handdyg[2] = -4 * m_HandRatio[2];

				// Hit-test line at 370 - 72 = 298; message text starts at 800 - 450 = 350.
				m_nHandRatio = 1.8f;
				m_nHitTestBaseX = 76;
				m_nHitTestBaseY = 370;
				m_nHitTestEndBaseY = m_nHitTestBaseY - 40 * m_nHandRatio;
				m_HandRatio[4] = m_nHandRatio;
				m_HandShowRatio[4] = m_HandRatio[4] * 0.9f;
				m_Handsymbolx[4] = 90;
				m_Handsymboly[4] = 445;
				m_Handbasex[4] = m_nHitTestBaseX;
				m_Handbasey[4] = m_nHitTestBaseY;
				m_Handbasex2[4] = 0;
				m_Handbasey2[4] = 0;
				m_Handdx[4] = 27 * m_HandRatio[4];
				m_Handdy[4] = 0;
				m_Handdx1[4] = 4 * m_HandRatio[4];
				m_Handdy1[4] = 0;
				m_Handdxg[4] = -50 * m_HandRatio[4];
				m_Handdyg[4] = -4 * m_HandRatio[4];

				m_HandEndbasex[1] = 200;
				m_HandEndbasey[1] = 300;
				m_HandEndbasex[3] = 60;
				m_HandEndbasey[3] = 150;
				m_HandEndbasex[2] = 120;
				m_HandEndbasey[2] = 90;
				m_Handdx[0] = 27 * m_HandRatio[1];
				m_Handdy[0] = 0;
				m_Handdx1[0] = 4 * m_HandRatio[1];
				m_Handdy1[0] = 0;
				m_Handdxg[0] = -50 * m_HandRatio[1];
				m_Handdyg[0] = -4 * m_HandRatio[1];
				m_HandEndbasex[4] = 0;

				m_HandRect[1] = new RectF(620, 40, nBaseWidth, 340);
				m_HandRect[3] = new RectF(0, 90, 180, 390);
				m_HandRect[2] = new RectF(150, 0, 585, 180);
				m_HandRect[4] = new RectF(m_nHitTestBaseX, m_nHitTestBaseY - 4 * m_nHandRatio, nBaseWidth, m_nHitTestBaseY + 37 * m_nHandRatio);

				m_ImageRect[1] = new RectF(740, 250, nBaseWidth, 340);
				m_ImageRect[3] = new RectF(0, 90, 60, 180);
				m_ImageRect[2] = new RectF(525, 0, 525 + 60, 90);
				m_ImageRect[4] = new RectF(0, 370, 72, 370 + 108);

				float ratio = 2 * m_HandRatio[1];
				m_AskRect[1] = new RectF(m_Handbasex2[1] - 27 * ratio, m_Handsymboly[3] - 37 * ratio / 2, m_Handbasex2[1], m_Handsymboly[3] + 37 * ratio / 2);
				m_AskRect[3] = new RectF(m_Handbasex[3], m_Handsymboly[3] - 37 * ratio / 2, m_Handbasex[3] + 27 * ratio, m_Handsymboly[3] + 37 * ratio / 2);
				m_AskRect[2] = new RectF(nBaseWidth / 2 - 27 * m_HandRatio[3], 45, nBaseWidth / 2 + 27 * m_HandRatio[3], 45 + 37 * ratio);
				m_AskRect[4] = new RectF(m_nHitTestBaseX, m_nHitTestBaseY - 6, nBaseWidth, 460);

				m_nWasteRatio = 0.7f * m_HandRatio[1];
				m_bShowWasteAlways = false;
				m_nWasteAlpha = 0.9f;
				m_Wasteddx[1] = 0;
				m_Wasteddy[1] = 27 * m_nWasteRatio;
				m_Wastex[1] = nBaseWidth / 2 + 3 + 108 * m_nWasteRatio;
				m_Wastey[1] = 225 - 108 * m_nWasteRatio;
				m_Wastedx[1] = 37 * m_nWasteRatio;
				m_Wastedy[1] = -216 * m_nWasteRatio;

				m_Wasteddx[3] = 0;
				m_Wasteddy[3] = -27 * m_nWasteRatio;
				m_Wastex[3] = nBaseWidth / 2 - 3 - 145 * m_nWasteRatio;
				m_Wastey[3] = 225 + 81 * m_nWasteRatio;
				m_Wastedx[3] = -37 * m_nWasteRatio;
				m_Wastedy[3] = 216 * m_nWasteRatio;

				m_Wasteddx[2] = 27 * m_nWasteRatio;
				m_Wasteddy[2] = 0;
				m_Wastex[2] = nBaseWidth / 2 - 108 * m_nWasteRatio;
				m_Wastey[2] = 223 - 37 * m_nWasteRatio;
				m_Wastedx[2] = -216 * m_nWasteRatio;
				m_Wastedy[2] = -37 * m_nWasteRatio;

				m_Wasteddx[4] = -27 * m_nWasteRatio;
				m_Wasteddy[4] = 0;
				m_Wastex[4] = nBaseWidth / 2 + 81 * m_nWasteRatio;
				m_Wastey[4] = 227;
				m_Wastedx[4] = 216 * m_nWasteRatio;
				m_Wastedy[4] = 37 * m_nWasteRatio;

				m_WasteRect[1] = new RectF(m_Wastex[1], m_Wastey[1] - 216 * m_nWasteRatio, m_Wastex[1] + 166.5f * m_nWasteRatio, m_Wastey[1]);
				m_WasteRect[3] = new RectF(m_Wastex[3] - 129.5f * m_nWasteRatio, m_Wastey[3] - 189 * m_nWasteRatio, m_Wastex[3] + 37 * m_nWasteRatio, m_Wastey[3] + 27 * m_nWasteRatio);
				m_WasteRect[2] = new RectF(m_Wastex[2] - 216 * m_nWasteRatio, m_Wastey[2] - 37 * m_nWasteRatio * 3.5f, m_Wastex[2], m_Wastey[2] + 37 * m_nWasteRatio);
				m_WasteRect[4] = new RectF(m_Wastex[4] - 189 * m_nWasteRatio, m_Wastey[4], m_Wastex[4] + 27 * m_nWasteRatio, m_Wastey[4] + 166.5f * m_nWasteRatio);

				m_LastTextRect = new RectF(720, 0, 800, 60);

				m_nDiPaiRatio = m_HandRatio[1];
				m_nDiPaiCount = 4;
				m_nDiPaiBaseX = 614;
				m_nDiPaiBaseY = 10;
				m_nDiPaiTextX = m_nDiPaiBaseX + 89 * m_nDiPaiRatio;
				m_nDiPaiTextY = m_nDiPaiBaseY;
				m_DiPaiRect = new RectF(m_nDiPaiBaseX, m_nDiPaiBaseY - 6 * m_nDiPaiRatio, m_nDiPaiBaseX + 108 * m_nDiPaiRatio, m_nDiPaiBaseY + 37 * m_nDiPaiRatio);

				m_nTextSize = 24;
				m_nMessageTextX = nBaseWidth - m_nHandRatio * 250;
				m_nMessageTextY = 0;

				m_nButtonRatio = 1.6f * m_HandRatio[1];
				ratio = m_nButtonRatio;
				Settings.m_GameView.m_ButtonRect[2] = new RectF(240, 210, 240 + BUTTON_WIDTH_SMALL * ratio, 210 + BUTTON_HEIGHT_SMALL * ratio);
				Settings.m_GameView.m_ButtonRect[10] = new RectF(230 - BUTTON_WIDTH_SMALL * ratio, 210 - (BUTTON_WIDTH_SMALL - BUTTON_HEIGHT_SMALL) * ratio / 2, 230, 210 - (BUTTON_WIDTH_SMALL - BUTTON_HEIGHT_SMALL) * ratio / 2 + BUTTON_WIDTH_SMALL * ratio);
				Settings.m_GameView.m_ButtonRect[0] = new RectF(0, 0, 75, 90);
				Settings.m_GameView.m_ButtonRect[1] = new RectF(75, 15, 135, 75);

				// 220 × 800 / 1024 = 171.875, so seat 1's bubble starts at 740 - 171.875 =
				// 568.125.
				m_ChatW = 220 * nBaseWidth / 1024;
				m_ChatX[1] = m_Handbasex2[1] - m_ChatW;
				m_ChatY[1] = m_Handsymboly[1];
				m_ChatX[2] = m_Handsymbolx[2];
				m_ChatY[2] = 60 * m_HandRatio[2];
				m_ChatX[3] = m_Handbasex[3];
				m_ChatY[3] = m_Handsymboly[3];
			} else { // phone, narrow screen

				// A 480 by 320 frame at scale 1.0 for seats 1 to 3, so most values here are plain
				// base coordinates.
				nBaseWidth = 480;
				nBaseHeight = 320;
				// extra horizontal room, used to shift the own hand to the right
				float boarderRatio = m_Width * nBaseHeight / nHeight - nBaseWidth;
				float deltaX;
				// boarderRatio equals 320 times the screen ratio minus 480: ratio 1.5 gives 0, so
				// deltaX 0; ratio 1.5686 gives 21.96, so deltaX 20; ratio 1.59 gives 28.8, so
				// deltaX 23.3.
				if (boarderRatio > 23.3) {
					deltaX = 23.3f;
				} else if (boarderRatio > 20) {
					deltaX = 20;
				} else {
					deltaX = 0;
				}
				m_HandRatio[1] = 1.0f;
				m_HandShowRatio[1] = m_HandRatio[1];
				m_Handsymboly[1] = 140;
				m_Handsymbolx[1] = 450;
				m_Handbasex[1] = 440 - 37 * m_HandRatio[1];
				m_Handbasey[1] = 240 - 27 * m_HandRatio[1];
				m_Handbasex2[1] = 440;
				// Unlike the wider phone layouts, the 60-unit offset is not multiplied by the
				// ratio; with ratio 1.0 the result is the same.
				m_Handbasey2[1] = m_Handbasey[1] - 60;
				m_Handdx2[1] = -40 * m_HandRatio[1];
				m_Handdy2[1] = 0;
				m_Handdx[1] = 0;
				m_Handdy[1] = -27 * m_HandRatio[1];
				m_Handdx1[1] = 0;
				m_Handdy1[1] = -4 * m_HandRatio[1];
				m_Handdxg[1] = 4 * m_HandRatio[1];
				m_Handdyg[1] = 50 * m_HandRatio[1];

				m_HandRatio[3] = 1.0f;
				m_HandShowRatio[3] = m_HandRatio[3];
				m_Handsymboly[3] = 140;
				m_Handsymbolx[3] = 0;
				m_Handbasex[3] = 40;
				m_Handbasey[3] = 60;
				m_Handbasex2[3] = m_Handbasex[3] - 10;
				m_Handbasey2[3] = m_Handbasey[3] + 60;
				m_Handdx2[3] = 40 * m_HandRatio[3];
				m_Handdy2[3] = 0;
				m_Handdx[3] = 0;
				m_Handdy[3] = 27 * m_HandRatio[3];
				m_Handdx1[3] = 0;
				m_Handdy1[3] = 4 * m_HandRatio[3];
				m_Handdxg[3] = 4 * m_HandRatio[3];
				m_Handdyg[3] = -58 * m_HandRatio[3];

				m_HandRatio[2] = 1.0f;
				m_HandShowRatio[2] = m_HandRatio[2];
				m_Handsymboly[2] = 0;
				m_Handsymbolx[2] = 210;
				m_Handbasex[2] = 310 - 27 * m_HandRatio[2];
				m_Handbasey[2] = 30;
				m_Handbasex2[2] = m_Handbasex[2];
				m_Handbasey2[2] = m_Handbasey[2] - 10;
				m_Handdx2[2] = 0;
				m_Handdy2[2] = 40 * m_HandRatio[2];
				m_Handdx[2] = -27 * m_HandRatio[2];
				m_Handdy[2] = 0;
				m_Handdx1[2] = -4 * m_HandRatio[2];
				m_Handdy1[2] = 0;
				m_Handdxg[2] = 58 * m_HandRatio[2];
				m_Handdyg[2] = -4 * m_HandRatio[2];

				// Hit-test line at 250 - 48 = 202; the index-4 hand rect spans y 245.2 to 294.4.
				m_nHandRatio = 1.2f;
				// deltaX moves the index-4 hand and its ask area right by the same amount.
				m_nHitTestBaseX = 10 + deltaX;
				m_nHitTestBaseY = 250;
				m_nHitTestEndBaseY = m_nHitTestBaseY - 40 * m_nHandRatio;
				m_HandRatio[4] = 1.2f;
				m_HandShowRatio[4] = m_HandRatio[4] * 0.9f;
				m_Handsymbolx[4] = 40;
				m_Handsymboly[4] = 290;
				m_Handbasex[4] = m_nHitTestBaseX;
				m_Handbasey[4] = m_nHitTestBaseY;
				m_Handbasex2[4] = 0;
				m_Handbasey2[4] = 0;
				m_Handdx[4] = 27 * m_HandRatio[4];
				m_Handdy[4] = 0;
				m_Handdx1[4] = 4 * m_HandRatio[4];
				m_Handdy1[4] = 0;
				m_Handdxg[4] = -50 * m_HandRatio[4];
				m_Handdyg[4] = -4 * m_HandRatio[4];

				m_HandEndbasex[1] = 80;
				m_HandEndbasey[1] = 200;
				m_HandEndbasex[3] = 40;
				m_HandEndbasey[3] = 100;
				m_HandEndbasex[2] = 80;
				m_HandEndbasey[2] = 60;
				m_Handdx[0] = 27 * m_HandRatio[1];
				m_Handdy[0] = 0;
				m_Handdx1[0] = 4 * m_HandRatio[1];
				m_Handdy1[0] = 0;
				m_Handdxg[0] = -50 * m_HandRatio[1];
				m_Handdyg[0] = -4 * m_HandRatio[1];
				m_HandEndbasex[4] = 0;

				m_HandRect[1] = new RectF(360, 60, nBaseWidth, 260);
				m_HandRect[3] = new RectF(0, 60, 120, 260);
				m_HandRect[2] = new RectF(100, 0, 380, 120);
				m_HandRect[4] = new RectF(m_nHitTestBaseX, m_nHitTestBaseY - 4 * m_nHandRatio, nBaseWidth, m_nHitTestBaseY + 37 * m_nHandRatio);
				m_ImageRect[1] = new RectF(440, 180, 440 + 40, 180 + 60);
				m_ImageRect[3] = new RectF(0, 60, 40, 60 + 60);
				m_ImageRect[2] = new RectF(320, 0, 320 + 40, 0 + 60);
				// When there is spare room the box is centred on x 0, from -deltaX to deltaX, and
				// 3 × deltaX tall; with deltaX 20 it is 40 by 60.
				if (deltaX > 0) {
					m_ImageRect[4] = new RectF(-deltaX, 250, deltaX, 250 + deltaX * 3);
				} else {
					// With no spare room the box is zero-sized at the origin.
					m_ImageRect[4] = new RectF(0, 0, 0, 0);
				}

				// Fixed ask scale 2: each side ask box is 54 by 74 at fixed positions.
				float ratio = 2;
				m_AskRect[1] = new RectF(440 - 27 * ratio, 123, 440, 123 + 37 * ratio);
				m_AskRect[3] = new RectF(40, 123, 40 + 27 * ratio, 123 + 37 * ratio);
				m_AskRect[2] = new RectF(213, 35, 213 + 27 * ratio, 35 + 37 * ratio);
				m_AskRect[4] = new RectF(10 + deltaX, 244, 480 + deltaX, 310);

				// Discard origins are placed around x 240 with 3-unit gaps, as in the wider phone
				// layouts.
				m_nWasteRatio = 0.7f;
				m_bShowWasteAlways = false;
				m_nWasteAlpha = 0.9f;
				m_Wasteddx[1] = 0;
				m_Wasteddy[1] = 27 * m_nWasteRatio;
				m_Wastex[1] = 243 + 108 * m_nWasteRatio;
				m_Wastey[1] = 150 - 108 * m_nWasteRatio;
				m_Wastedx[1] = 37 * m_nWasteRatio;
				m_Wastedy[1] = -216 * m_nWasteRatio;

				m_Wasteddx[3] = 0;
				m_Wasteddy[3] = -27 * m_nWasteRatio;
				m_Wastex[3] = 237 - 145 * m_nWasteRatio;
				m_Wastey[3] = 150 + 81 * m_nWasteRatio;
				m_Wastedx[3] = -37 * m_nWasteRatio;
				m_Wastedy[3] = 216 * m_nWasteRatio;

				m_Wasteddx[2] = 27 * m_nWasteRatio;
				m_Wasteddy[2] = 0;
				m_Wastex[2] = 240 - 108 * m_nWasteRatio;
				m_Wastey[2] = 148 - 37 * m_nWasteRatio;
				m_Wastedx[2] = -216 * m_nWasteRatio;
				m_Wastedy[2] = -37 * m_nWasteRatio;

				m_Wasteddx[4] = -27 * m_nWasteRatio;
				m_Wasteddy[4] = 0;
				m_Wastex[4] = 240 + 81 * m_nWasteRatio;
				m_Wastey[4] = 152;
				m_Wastedx[4] = 216 * m_nWasteRatio;
				m_Wastedy[4] = 37 * m_nWasteRatio;

				m_WasteRect[1] = new RectF(m_Wastex[1], m_Wastey[1] - 216 * m_nWasteRatio, m_Wastex[1] + 166.5f * m_nWasteRatio, m_Wastey[1]);
				m_WasteRect[3] = new RectF(m_Wastex[3] - 129.5f * m_nWasteRatio, m_Wastey[3] - 189 * m_nWasteRatio, m_Wastex[3] + 37 * m_nWasteRatio, m_Wastey[3] + 27 * m_nWasteRatio);
				m_WasteRect[2] = new RectF(m_Wastex[2] - 216 * m_nWasteRatio, m_Wastey[2] - 37 * m_nWasteRatio * 3.5f, m_Wastex[2], m_Wastey[2] + 37 * m_nWasteRatio);
				m_WasteRect[4] = new RectF(m_Wastex[4] - 189 * m_nWasteRatio, m_Wastey[4], m_Wastex[4] + 27 * m_nWasteRatio, m_Wastey[4] + 166.5f * m_nWasteRatio);

				m_LastTextRect = new RectF(400, 0, 480, 40);

				m_nDiPaiRatio = 1.0f;
				m_nDiPaiCount = 4;
				m_nDiPaiBaseX = 370;
				m_nDiPaiBaseY = 20;
				m_nDiPaiTextX = m_nDiPaiBaseX + 89 * m_nDiPaiRatio;
				m_nDiPaiTextY = m_nDiPaiBaseY;
				m_DiPaiRect = new RectF(m_nDiPaiBaseX, m_nDiPaiBaseY - 6 * m_nDiPaiRatio, m_nDiPaiBaseX + 108 * m_nDiPaiRatio, m_nDiPaiBaseY + 37 * m_nDiPaiRatio);

				m_nTextSize = 16;
				m_nMessageTextX = nBaseWidth - 250 * m_nHandRatio;
				m_nMessageTextY = 0;

				// m_nButtonRatio is 1.6 for showQuestion, while the two fixed rects below use 1.5:
				// ButtonRect[2] is 88.2 by 48.6 at (160, 140).
				m_nButtonRatio = 1.6f;
				ratio = 1.5f;
				Settings.m_GameView.m_ButtonRect[2] = new RectF(160, 140, 160 + BUTTON_WIDTH_SMALL * ratio, 140 + BUTTON_HEIGHT_SMALL * ratio);
				// An 88.2 square ending at x 150 and centred on ButtonRect[2]'s y: top 120.2,
				// bottom 208.4.
				Settings.m_GameView.m_ButtonRect[10] = new RectF(150 - BUTTON_WIDTH_SMALL * ratio, 140 - (BUTTON_WIDTH_SMALL - BUTTON_HEIGHT_SMALL) * ratio / 2, 150, 140 - (BUTTON_WIDTH_SMALL - BUTTON_HEIGHT_SMALL) * ratio / 2 + BUTTON_WIDTH_SMALL * ratio);
				Settings.m_GameView.m_ButtonRect[0] = new RectF(0, 0, 55, 66);
				Settings.m_GameView.m_ButtonRect[1] = new RectF(50, 10, 90, 50);

				m_ChatX[1] = 314.0625f;
				m_ChatY[1] = 133.33333f;
				m_ChatX[2] = 202.96875f;
				m_ChatY[2] = 55.833332f;
				m_ChatX[3] = 56.71875f;
				m_ChatY[3] = 77.5f;
				// 103.125 equals 220 × 480 / 1024, the same width rule as the wider phone layouts.
				m_ChatW = 103.125f;
			}
		} else {
			if (screenRatio > 1.7) { // tablet, wide screen

				// A 1024 by 600 frame; the tablet branches do not set the second anchor, the end
				// anchors or index 0 of the step arrays.
				nBaseWidth = 1024;
				nBaseHeight = 600;
				m_HandRatio[1] = 1.15f;
				m_HandShowRatio[1] = m_HandRatio[1];
				m_Handsymboly[1] = 276;
				m_Handsymbolx[1] = 980;
				m_Handbasex[1] = 920;
				m_Handbasey[1] = 440 - 27 * m_HandRatio[1];
				m_Handdx[1] = 0;
				m_Handdy[1] = -27 * m_HandRatio[1];
				m_Handdx1[1] = 0;
				m_Handdy1[1] = -4 * m_HandRatio[1];
				m_Handdxg[1] = 4 * m_HandRatio[1];
				m_Handdyg[1] = 50 * m_HandRatio[1];

				m_HandRatio[3] = m_HandRatio[1];
				m_HandShowRatio[3] = m_HandRatio[3];
				m_Handsymboly[3] = 276;
				m_Handsymbolx[3] = 17;
				m_Handbasex[3] = 90;
				m_Handbasey[3] = 0;
				m_Handdx[3] = 0;
				m_Handdy[3] = 27 * m_HandRatio[3];
				m_Handdx1[3] = 0;
				m_Handdy1[3] = 4 * m_HandRatio[3];
				m_Handdxg[3] = 4 * m_HandRatio[3];
				m_Handdyg[3] = -58 * m_HandRatio[3];

				m_HandRatio[2] = m_HandRatio[1];
				m_HandShowRatio[2] = m_HandRatio[2];
				m_Handsymbolx[2] = 740;
				m_Handsymboly[2] = 0;
				m_Handbasex[2] = 732 - 27 * m_HandRatio[2];
				m_Handbasey[2] = 15;
				m_Handdx[2] = -27 * m_HandRatio[2];
				m_Handdy[2] = 0;
				m_Handdx1[2] = -4 * m_HandRatio[2];
				m_Handdy1[2] = 0;
				m_Handdxg[2] = 58 * m_HandRatio[2];
				m_Handdyg[2] = -4 * m_HandRatio[2];

				// Hit-test line at 450 - 96 = 354; the index-4 hand rect spans x 40 to 1024 and y
				// 440.4 to 538.8.
				m_nHandRatio = 2.4f;
				m_nHitTestBaseX = 40;
				m_nHitTestBaseY = 450;
				m_nHitTestEndBaseY = m_nHitTestBaseY - 40 * m_nHandRatio;
				m_HandRatio[4] = m_nHandRatio;
				m_HandShowRatio[4] = m_HandRatio[4] * 0.9f;
				m_Handsymbolx[4] = 300;
				m_Handsymboly[4] = 540;
				m_Handbasex[4] = m_nHitTestBaseX;
				m_Handbasey[4] = m_nHitTestBaseY;
				m_Handbasex2[4] = 0;
				m_Handbasey2[4] = 0;
				m_Handdx[4] = 27 * m_HandRatio[4];
				m_Handdy[4] = 0;
				m_Handdx1[4] = 1 * m_HandRatio[4];
				m_Handdy1[4] = 0;
				m_Handdxg[4] = -50 * m_HandRatio[4];
				m_Handdyg[4] = -4 * m_HandRatio[4];

				m_HandRect[1] = new RectF(915, 0, 1011, 450);
				m_HandRect[3] = new RectF(67, 0, 163, 450);
				m_HandRect[2] = new RectF(250, 0, 750, 80);
				m_HandRect[4] = new RectF(m_nHitTestBaseX, m_nHitTestBaseY - 4 * m_nHandRatio, nBaseWidth, m_nHitTestBaseY + 37 * m_nHandRatio);

				// p * 3 / 2 and the similar products are int arithmetic; with p 40 they give 60,
				// 50 and 70 exactly, e.g. ImageRect[1] is (973, 196, 1013, 256).
				final int p = 40;
				m_ImageRect[1] = new RectF(m_Handsymbolx[1] - 7, m_Handsymboly[1] - p * 2, m_Handsymbolx[1] - 7 + p, m_Handsymboly[1] - p * 2 + p * 3 / 2);
				m_ImageRect[3] = new RectF(m_Handsymbolx[3] - 7, m_Handsymboly[3] - p * 2, m_Handsymbolx[3] - 7 + p, m_Handsymboly[3] - p * 2 + p * 3 / 2);
				m_ImageRect[2] = new RectF(m_Handsymbolx[2] + p * 5 / 4, m_Handsymboly[2], m_Handsymbolx[2] + p * 5 / 4 + p, m_Handsymboly[2] + p * 3 / 2);
				m_ImageRect[4] = new RectF(m_Handsymbolx[4] - p * 7 / 4, m_Handsymboly[4], m_Handsymbolx[4] - p * 7 / 4 + p, m_Handsymboly[4] + p * 3 / 2);

				// Each tablet ask box is 27 × 3.84 = 103.68 wide and 37 × 3.84 = 142.08 high.
				float ratio = 3.8400002f;
				m_AskRect[1] = new RectF(910 - 27 * ratio, 170, 910, 170 + 37 * ratio);
				m_AskRect[3] = new RectF(145, 170, 145 + 27 * ratio, 170 + 37 * ratio);
				m_AskRect[2] = new RectF(400, 30, 400 + 27 * ratio, 30 + 37 * ratio);
				m_AskRect[4] = new RectF(10, 244, 480, 310);

				// Tablets draw discards at full scale and opacity and keep them shown.
				m_nWasteRatio = 1.0f;
				m_bShowWasteAlways = true;
				m_nWasteAlpha = 1.0f;
				m_Wasteddx[1] = 0;
				m_Wasteddy[1] = 27 * m_nWasteRatio;
				m_Wastex[1] = 630 ;
				m_Wastey[1] = 164 ;
				m_Wastedx[1] = 37 * m_nWasteRatio;
				m_Wastedy[1] = -216 * m_nWasteRatio;

				m_Wasteddx[3] = 0;
				m_Wasteddy[3] = -27 * m_nWasteRatio;
				m_Wastex[3] = 394 - 37 * m_nWasteRatio ;
				m_Wastey[3] = 380 - 27 * m_nWasteRatio ;
				m_Wastedx[3] = -37 * m_nWasteRatio;
				m_Wastedy[3] = 216 * m_nWasteRatio;

				m_Wasteddx[2] = 27 * m_nWasteRatio;
				m_Wasteddy[2] = 0;
				m_Wastex[2] = 404 ;
				m_Wastey[2] = 267 - 37 * m_nWasteRatio ;
				m_Wastedx[2] = -216 * m_nWasteRatio;
				m_Wastedy[2] = -37 * m_nWasteRatio;

				m_Wasteddx[4] = -27 * m_nWasteRatio;
				m_Wasteddy[4] = 0;
				m_Wastex[4] = 620 - 27 * m_nWasteRatio ;
				m_Wastey[4] = 277 ;
				m_Wastedx[4] = 216 * m_nWasteRatio;
				m_Wastedy[4] = 37 * m_nWasteRatio;

				// Unlike the phone layouts, seat 1's box extends downward from its origin, (630,
				// 164) to (796.5, 380), and seat 2's extends right, (404, 100.5) to (620, 267).
				m_WasteRect[1] = new RectF(m_Wastex[1], m_Wastey[1], m_Wastex[1] + 166.5f * m_nWasteRatio, m_Wastey[1] + 216 * m_nWasteRatio);
				m_WasteRect[3] = new RectF(m_Wastex[3] - 129.5f * m_nWasteRatio, m_Wastey[3] - 189 * m_nWasteRatio, m_Wastex[3] + 37 * m_nWasteRatio, m_Wastey[3] + 27 * m_nWasteRatio);
				m_WasteRect[2] = new RectF(m_Wastex[2], m_Wastey[2] - 129.5f * m_nWasteRatio, m_Wastex[2] + 216 * m_nWasteRatio, m_Wastey[2] + 37 * m_nWasteRatio);
				m_WasteRect[4] = new RectF(m_Wastex[4] - 189 * m_nWasteRatio, m_Wastey[4], m_Wastex[4] + 27 * m_nWasteRatio, m_Wastey[4] + 166.5f * m_nWasteRatio);

				m_LastTextRect = new RectF(310, 400, 406, 496);

				m_nDiPaiRatio = 1.0f;
				m_nDiPaiCount = 6;
				m_nDiPaiBaseX = 150;
				m_nDiPaiBaseY = 400;
				// 90 * 9 / 6 is evaluated in int first as 135, so the text x is 285 and its y 403.
				m_nDiPaiTextX = m_nDiPaiBaseX + 90 * 9 / 6 * m_nDiPaiRatio;
				m_nDiPaiTextY = m_nDiPaiBaseY + 3;
				m_DiPaiRect = new RectF(m_nDiPaiBaseX, m_nDiPaiBaseY - 6 * m_nDiPaiRatio, m_nDiPaiBaseX + 108 * m_nDiPaiRatio, m_nDiPaiBaseY + 37 * m_nDiPaiRatio);

				m_nTextSize = 24;
				// Centres a 250 by 212 hand-unit block: (1024 - 600) / 2 = 212 and (600 - 508.8) /
				// 2 = 45.6.
				m_nMessageTextX = (nBaseWidth - 250 * m_nHandRatio) / 2;
				m_nMessageTextY = (nBaseHeight - 106 * 2 * m_nHandRatio) / 2;

				m_nButtonRatio = 2.4f;
				ratio = 2.4f;
				// Placed from m_HandRect[4] while it is still in base units: left 40 + 120 = 160,
				// top 440.4 - 173.76 = 266.64, giving a 141.12 by 77.76 button (BUTTON_WIDTH_SMALL
				// by BUTTON_HEIGHT_SMALL at 2.4).
				Settings.m_GameView.m_ButtonRect[2] = new RectF(m_HandRect[4].left + 50 * ratio, m_HandRect[4].top - 72.4f * ratio, m_HandRect[4].left + 108.8f * ratio, m_HandRect[4].top - 40 * ratio);
				// A 60.6 by 69.6 unit button (BUTTON_WIDTH by BUTTON_HEIGHT) at 2.4, its bottom
				// 2.2 units above ButtonRect[2]; showSelfQuestion uses the same 74.6 offset for
				// its row top.
				Settings.m_GameView.m_ButtonRect[10] = new RectF(m_HandRect[4].left + 50 * ratio, m_HandRect[4].top - 144.2f * ratio, m_HandRect[4].left + 110.6f * ratio, m_HandRect[4].top - 74.6f * ratio);
				Settings.m_GameView.m_ButtonRect[0] = new RectF(149, 0, 220, 90);
				Settings.m_GameView.m_ButtonRect[1] = new RectF(220, 30, 270, 80);

				// Only the tablet branches assign m_nPictureRatio.
				m_nPictureRatio = 1.5f;
				m_ChatX[1] = 670;
				m_ChatY[1] = 186;
				m_ChatX[2] = 433;
				m_ChatY[2] = 60;
				m_ChatX[3] = 121;
				m_ChatY[3] = 186;
				m_ChatW = 220;
			} else if (screenRatio > 1.59) { // tablet, medium screen

				// A 1280 by 800 frame, so at 1280 by 800 without a band r1 and r2 are both 1 and
				// the base values are already pixels.
				nBaseWidth = 1280;
				nBaseHeight = 800;
				m_HandRatio[1] = 1.2f;
				m_HandShowRatio[1] = m_HandRatio[1];
				m_Handsymboly[1] = 356;
				m_Handsymbolx[1] = 1212;
				m_Handbasex[1] = 1138;
				m_Handbasey[1] = 572 - 27 * m_HandRatio[1];
				m_Handdx[1] = 0;
				m_Handdy[1] = -27 * m_HandRatio[1];
				m_Handdx1[1] = 0;
				m_Handdy1[1] = -4 * m_HandRatio[1];
				m_Handdxg[1] = 4 * m_HandRatio[1];
				m_Handdyg[1] = 50 * m_HandRatio[1];

				m_HandRatio[3] = m_HandRatio[1];
				m_HandShowRatio[3] = m_HandRatio[3];
				m_Handsymboly[3] = 356;
				m_Handsymbolx[3] = 28;
				m_Handbasex[3] = 90;
				m_Handbasey[3] = 104;
				m_Handdx[3] = 0;
				m_Handdy[3] = 27 * m_HandRatio[3];
				m_Handdx1[3] = 0;
				m_Handdy1[3] = 4 * m_HandRatio[3];
				m_Handdxg[3] = 4 * m_HandRatio[3];
				m_Handdyg[3] = -58 * m_HandRatio[3];

				m_HandRatio[2] = m_HandRatio[1];
				m_HandShowRatio[2] = m_HandRatio[2];
				m_Handsymbolx[2] = 444;
				m_Handsymboly[2] = 68;
				m_Handbasex[2] = 966 - 27 * m_HandRatio[2];
				m_Handbasey[2] = 75;
				m_Handdx[2] = -27 * m_HandRatio[2];
				m_Handdy[2] = 0;
				m_Handdx1[2] = -4 * m_HandRatio[2];
				m_Handdy1[2] = 0;
				m_Handdxg[2] = 58 * m_HandRatio[2];
				m_Handdyg[2] = -4 * m_HandRatio[2];

				// The largest hand scale: hit-test line at 600 - 124 = 476, hand rect y 587.6 to
				// 714.7.
				m_nHandRatio = 3.1f;
				m_nHitTestBaseX = 40;
				m_nHitTestBaseY = 600;
				m_nHitTestEndBaseY = m_nHitTestBaseY - 40 * m_nHandRatio;
				m_HandRatio[4] = m_nHandRatio;
				m_HandShowRatio[4] = m_HandRatio[4] * 0.9f;
				m_Handsymbolx[4] = 400;
				m_Handsymboly[4] = 745;
				m_Handbasex[4] = m_nHitTestBaseX;
				m_Handbasey[4] = m_nHitTestBaseY;
				m_Handbasex2[4] = 0;
				m_Handbasey2[4] = 0;
				m_Handdx[4] = 27 * m_HandRatio[4];
				m_Handdy[4] = 0;
				m_Handdx1[4] = 1 * m_HandRatio[4];
				m_Handdy1[4] = 0;
				m_Handdxg[4] = -50 * m_HandRatio[4];
				m_Handdyg[4] = -4 * m_HandRatio[4];

				m_HandRect[1] = new RectF(1133, 50, 1133 + 50, 600);
				m_HandRect[3] = new RectF(85, 50, 85 + 65, 600);
				m_HandRect[2] = new RectF(480, 70, 480 + 500, 70 + 60);
				m_HandRect[4] = new RectF(m_nHitTestBaseX, m_nHitTestBaseY - 4 * m_nHandRatio, nBaseWidth, m_nHitTestBaseY + 37 * m_nHandRatio);

				// With p 50, ImageRect[1] is (1205, 276, 1255, 351) and ImageRect[2] is (374, 48,
				// 424, 123).
				final int p = 50;
				m_ImageRect[1] = new RectF(m_Handsymbolx[1] - 7, m_Handsymboly[1] - 80, m_Handsymbolx[1] - 7 + p, m_Handsymboly[1] - 80 + p * 3 / 2);
				m_ImageRect[3] = new RectF(m_Handsymbolx[3] - 7, m_Handsymboly[3] - 80, m_Handsymbolx[3] - 7 + p, m_Handsymboly[3] - 80 + p * 3 / 2);
				m_ImageRect[2] = new RectF(m_Handsymbolx[2] - p * 7 / 5, m_Handsymboly[2] - p * 2 / 5, m_Handsymbolx[2] - p * 7 / 5 + p, m_Handsymboly[2] - p * 2 / 5 + p * 3 / 2);
				m_ImageRect[4] = new RectF(m_Handsymbolx[4] - p * 7 / 5, m_Handsymboly[4] - p * 2 / 5, m_Handsymbolx[4] - p * 7 / 5 + p, m_Handsymboly[4] - p * 2 / 5 + p * 3 / 2);

				float ratio = 3.8400002f;
				m_AskRect[1] = new RectF(1138 - 27 * ratio, 300, 1138, 300 + 37 * ratio);
				m_AskRect[3] = new RectF(145, 300, 145 + 27 * ratio, 300 + 37 * ratio);
				// Centred on the frame: x 588.16 to 691.84, y 130 to 272.08.
				m_AskRect[2] = new RectF((nBaseWidth - 27 * ratio) / 2, 130, (nBaseWidth + 27 * ratio) / 2, 130 + 37 * ratio);
				m_AskRect[4] = new RectF(10, 244, 480, 310);

				m_nWasteRatio = 1.0f;
				m_bShowWasteAlways = true;
				m_nWasteAlpha = 1.0f;
				m_Wasteddx[1] = 0;
				m_Wasteddy[1] = 27 * m_nWasteRatio;
				m_Wastex[1] = 758 ;
				m_Wastey[1] = 224 ;
				m_Wastedx[1] = 37 * m_nWasteRatio;
				m_Wastedy[1] = -216 * m_nWasteRatio;

				m_Wasteddx[3] = 0;
				m_Wasteddy[3] = -27 * m_nWasteRatio;
				m_Wastex[3] = 522 - 37 * m_nWasteRatio ;
				m_Wastey[3] = 440 - 27 * m_nWasteRatio ;
				m_Wastedx[3] = -37 * m_nWasteRatio;
				m_Wastedy[3] = 216 * m_nWasteRatio;

				m_Wasteddx[2] = 27 * m_nWasteRatio;
				m_Wasteddy[2] = 0;
				m_Wastex[2] = 532 ;
				m_Wastey[2] = 327 - 37 * m_nWasteRatio ;
				m_Wastedx[2] = -216 * m_nWasteRatio;
				m_Wastedy[2] = -37 * m_nWasteRatio;

				m_Wasteddx[4] = -27 * m_nWasteRatio;
				m_Wasteddy[4] = 0;
				m_Wastex[4] = 748 - 27 * m_nWasteRatio ;
				m_Wastey[4] = 337 ;
				m_Wastedx[4] = 216 * m_nWasteRatio;
				m_Wastedy[4] = 37 * m_nWasteRatio;

				m_WasteRect[1] = new RectF(m_Wastex[1], m_Wastey[1], m_Wastex[1] + 166.5f * m_nWasteRatio, m_Wastey[1] + 216 * m_nWasteRatio);
				m_WasteRect[3] = new RectF(m_Wastex[3] - 129.5f * m_nWasteRatio, m_Wastey[3] - 189 * m_nWasteRatio, m_Wastex[3] + 37 * m_nWasteRatio, m_Wastey[3] + 27 * m_nWasteRatio);
				m_WasteRect[2] = new RectF(m_Wastex[2], m_Wastey[2] - 129.5f * m_nWasteRatio, m_Wastex[2] + 216 * m_nWasteRatio, m_Wastey[2] + 37 * m_nWasteRatio);
				m_WasteRect[4] = new RectF(m_Wastex[4] - 189 * m_nWasteRatio, m_Wastey[4], m_Wastex[4] + 27 * m_nWasteRatio, m_Wastey[4] + 166.5f * m_nWasteRatio);

				m_LastTextRect = new RectF(310, 550, 406, 646);

				m_nDiPaiRatio = 1.0f;
				m_nDiPaiCount = 6;
				m_nDiPaiBaseX = 150;
				m_nDiPaiBaseY = 550;
				m_nDiPaiTextX = m_nDiPaiBaseX + 90 * 9 / 6 * m_nDiPaiRatio;
				m_nDiPaiTextY = m_nDiPaiBaseY + 3;
				m_DiPaiRect = new RectF(m_nDiPaiBaseX, m_nDiPaiBaseY - 6 * m_nDiPaiRatio, m_nDiPaiBaseX + 108 * m_nDiPaiRatio, m_nDiPaiBaseY + 37 * m_nDiPaiRatio);

				m_nTextSize = 24;
				// (1280 - 775) / 2 = 252.5 and (800 - 657.2) / 2 = 71.4.
				m_nMessageTextX = (nBaseWidth - 250 * m_nHandRatio) / 2;
				m_nMessageTextY = (nBaseHeight - 106 * 2 * m_nHandRatio) / 2;

				m_nButtonRatio = 2.4f;
				ratio = 2.4f;
				Settings.m_GameView.m_ButtonRect[2] = new RectF(m_HandRect[4].left + 50 * ratio, m_HandRect[4].top - 72.4f * ratio, m_HandRect[4].left + 108.8f * ratio, m_HandRect[4].top - 40 * ratio);
				Settings.m_GameView.m_ButtonRect[10] = new RectF(m_HandRect[4].left + 50 * ratio, m_HandRect[4].top - 144.2f * ratio, m_HandRect[4].left + 110.6f * ratio, m_HandRect[4].top - 74.6f * ratio);
				Settings.m_GameView.m_ButtonRect[0] = new RectF(0, 0, 94, 120);
				Settings.m_GameView.m_ButtonRect[1] = new RectF(100, 30, 180, 110);

				m_nPictureRatio = 1.5f;
				m_ChatX[1] = 926;
				m_ChatY[1] = 186;
				m_ChatX[2] = 561;
				m_ChatY[2] = 134;
				m_ChatX[3] = 121;
				m_ChatY[3] = 186;
				m_ChatW = 220;
			} else { // tablet, narrow screen

				// A 1024 by 768 frame, largely the wide tablet values with side hands moved down;
				// message text at y (768 - 508.8) / 2 = 129.6.
				nBaseWidth = 1024;
				nBaseHeight = 768;
				m_HandRatio[1] = 1.2f;
				m_HandShowRatio[1] = m_HandRatio[1];
				m_Handsymboly[1] = 332;
				m_Handsymbolx[1] = 980;
				m_Handbasex[1] = 920;
				m_Handbasey[1] = 590 - 27 * m_HandRatio[1];
				m_Handdx[1] = 0;
				m_Handdy[1] = -27 * m_HandRatio[1];
				m_Handdx1[1] = 0;
				m_Handdy1[1] = -4 * m_HandRatio[1];
				m_Handdxg[1] = 4 * m_HandRatio[1];
				m_Handdyg[1] = 50 * m_HandRatio[1];

				m_HandRatio[3] = m_HandRatio[1];
				m_HandShowRatio[3] = m_HandRatio[3];
				m_Handsymboly[3] = 332;
				m_Handsymbolx[3] = 17;
				m_Handbasex[3] = 90;
				m_Handbasey[3] = 120;
				m_Handdx[3] = 0;
				m_Handdy[3] = 27 * m_HandRatio[3];
				m_Handdx1[3] = 0;
				m_Handdy1[3] = 4 * m_HandRatio[3];
				m_Handdxg[3] = 4 * m_HandRatio[3];
				m_Handdyg[3] = -58 * m_HandRatio[3];

				m_HandRatio[2] = m_HandRatio[1];
				m_HandShowRatio[2] = m_HandRatio[2];
				m_Handsymbolx[2] = 450;
				m_Handsymboly[2] = 20;
				m_Handbasex[2] = 710 - 27 * m_HandRatio[2];
				m_Handbasey[2] = 75;
				m_Handdx[2] = -27 * m_HandRatio[2];
				m_Handdy[2] = 0;
				m_Handdx1[2] = -4 * m_HandRatio[2];
				m_Handdy1[2] = 0;
				m_Handdxg[2] = 58 * m_HandRatio[2];
				m_Handdyg[2] = -4 * m_HandRatio[2];

				m_nHandRatio = 2.4f;
				m_nHitTestBaseX = 40;
				m_nHitTestBaseY = 600;
				m_nHitTestEndBaseY = m_nHitTestBaseY - 40 * m_nHandRatio;
				m_HandRatio[4] = m_nHandRatio;
				m_HandShowRatio[4] = m_HandRatio[4] * 0.9f;
				m_Handsymbolx[4] = 300;
				m_Handsymboly[4] = 710;
				m_Handbasex[4] = m_nHitTestBaseX;
				m_Handbasey[4] = m_nHitTestBaseY;
				m_Handbasex2[4] = 0;
				m_Handbasey2[4] = 0;
				m_Handdx[4] = 27 * m_HandRatio[4];
				m_Handdy[4] = 0;
				m_Handdx1[4] = 1 * m_HandRatio[4];
				m_Handdy1[4] = 0;
				m_Handdxg[4] = -50 * m_HandRatio[4];
				m_Handdyg[4] = -4 * m_HandRatio[4];

				m_HandRect[1] = new RectF(915, 100, 1011, 600);
				m_HandRect[3] = new RectF(67, 100, 163, 600);
				m_HandRect[2] = new RectF(120, 70, 820, 190);
				m_HandRect[4] = new RectF(m_nHitTestBaseX, m_nHitTestBaseY - 4 * m_nHandRatio, nBaseWidth, m_nHitTestBaseY + 37 * m_nHandRatio);

				final int p = 50;
				m_ImageRect[1] = new RectF(m_Handsymbolx[1] - 7, m_Handsymboly[1] - 80, m_Handsymbolx[1] - 7 + p, m_Handsymboly[1] - 80 + p * 3 / 2);
				m_ImageRect[3] = new RectF(m_Handsymbolx[3] - 7, m_Handsymboly[3] - 80, m_Handsymbolx[3] - 7 + p, m_Handsymboly[3] - 80 + p * 3 / 2);
				m_ImageRect[2] = new RectF(m_Handsymbolx[2] - p * 7 / 5, m_Handsymboly[2] - p * 2 / 5, m_Handsymbolx[2] - p * 7 / 5 + p, m_Handsymboly[2] - p * 2 / 5 + p * 3 / 2);
				m_ImageRect[4] = new RectF(m_Handsymbolx[4] - p * 7 / 5, m_Handsymboly[4] - p * 2 / 5, m_Handsymbolx[4] - p * 7 / 5 + p, m_Handsymboly[4] - p * 2 / 5 + p * 3 / 2);

				float ratio = 3.8400002f;
				m_AskRect[1] = new RectF(910 - 27 * ratio, 300, 910, 300 + 37 * ratio);
				m_AskRect[3] = new RectF(145, 300, 145 + 27 * ratio, 300 + 37 * ratio);
				m_AskRect[2] = new RectF(400, 130, 400 + 27 * ratio, 130 + 37 * ratio);
				m_AskRect[4] = new RectF(10, 244, 480, 310);

				m_nWasteRatio = 1.0f;
				m_bShowWasteAlways = true;
				m_nWasteAlpha = 1.0f;
				m_Wasteddx[1] = 0;
				m_Wasteddy[1] = 27 * m_nWasteRatio;
				m_Wastex[1] = 630 ;
				m_Wastey[1] = 224 ;
				m_Wastedx[1] = 37 * m_nWasteRatio;
				m_Wastedy[1] = -216 * m_nWasteRatio;

				m_Wasteddx[3] = 0;
				m_Wasteddy[3] = -27 * m_nWasteRatio;
				m_Wastex[3] = 394 - 37 * m_nWasteRatio ;
				m_Wastey[3] = 440 - 27 * m_nWasteRatio ;
				m_Wastedx[3] = -37 * m_nWasteRatio;
				m_Wastedy[3] = 216 * m_nWasteRatio;

				m_Wasteddx[2] = 27 * m_nWasteRatio;
				m_Wasteddy[2] = 0;
				m_Wastex[2] = 404 ;
				m_Wastey[2] = 327 - 37 * m_nWasteRatio ;
				m_Wastedx[2] = -216 * m_nWasteRatio;
				m_Wastedy[2] = -37 * m_nWasteRatio;

				m_Wasteddx[4] = -27 * m_nWasteRatio;
				m_Wasteddy[4] = 0;
				m_Wastex[4] = 620 - 27 * m_nWasteRatio ;
				m_Wastey[4] = 337 ;
				m_Wastedx[4] = 216 * m_nWasteRatio;
				m_Wastedy[4] = 37 * m_nWasteRatio;

				m_WasteRect[1] = new RectF(m_Wastex[1], m_Wastey[1], m_Wastex[1] + 166.5f * m_nWasteRatio, m_Wastey[1] + 216 * m_nWasteRatio);
				m_WasteRect[3] = new RectF(m_Wastex[3] - 129.5f * m_nWasteRatio, m_Wastey[3] - 189 * m_nWasteRatio, m_Wastex[3] + 37 * m_nWasteRatio, m_Wastey[3] + 27 * m_nWasteRatio);
				m_WasteRect[2] = new RectF(m_Wastex[2], m_Wastey[2] - 129.5f * m_nWasteRatio, m_Wastex[2] + 216 * m_nWasteRatio, m_Wastey[2] + 37 * m_nWasteRatio);
				m_WasteRect[4] = new RectF(m_Wastex[4] - 189 * m_nWasteRatio, m_Wastey[4], m_Wastex[4] + 27 * m_nWasteRatio, m_Wastey[4] + 166.5f * m_nWasteRatio);

				m_LastTextRect = new RectF(310, 550, 406, 646);

				m_nDiPaiRatio = 1.0f;
				m_nDiPaiCount = 6;
				m_nDiPaiBaseX = 150;
				m_nDiPaiBaseY = 550;
				m_nDiPaiTextX = m_nDiPaiBaseX + 90 * 9 / 6 * m_nDiPaiRatio;
				m_nDiPaiTextY = m_nDiPaiBaseY + 3;
				m_DiPaiRect = new RectF(m_nDiPaiBaseX, m_nDiPaiBaseY - 6 * m_nDiPaiRatio, m_nDiPaiBaseX + 108 * m_nDiPaiRatio, m_nDiPaiBaseY + 37 * m_nDiPaiRatio);

				m_nTextSize = 24;
				m_nMessageTextX = (nBaseWidth - 250 * m_nHandRatio) / 2;
				m_nMessageTextY = (nBaseHeight - 106 * 2 * m_nHandRatio) / 2;
				m_nButtonRatio = 2.4f;
				ratio = 2.4f;
				Settings.m_GameView.m_ButtonRect[2] = new RectF(m_HandRect[4].left + 50 * ratio, m_HandRect[4].top - 72.4f * ratio, m_HandRect[4].left + 108.8f * ratio, m_HandRect[4].top - 40 * ratio);
				Settings.m_GameView.m_ButtonRect[10] = new RectF(m_HandRect[4].left + 50 * ratio, m_HandRect[4].top - 144.2f * ratio, m_HandRect[4].left + 110.6f * ratio, m_HandRect[4].top - 74.6f * ratio);
				Settings.m_GameView.m_ButtonRect[0] = new RectF(0, 0, 94, 120);
				Settings.m_GameView.m_ButtonRect[1] = new RectF(100, 30, 180, 110);

				m_nPictureRatio = 1.5f;
				m_ChatX[1] = 670;
				m_ChatY[1] = 186;
				m_ChatX[2] = 433;
				m_ChatY[2] = 134;
				m_ChatX[3] = 121;
				m_ChatY[3] = 186;
				m_ChatW = 220;
			}
		}
		int margin = m_Height * 3 / 2;// 长:宽=3:2
		// Int arithmetic throughout; 1920 by 1080 gives margin 1620 and x 150 to 1770, while 1024
		// by 768 gives margin 1152 and a left edge of -64, wider than the screen.
		m_AnimationRect = new RectF((m_Width - margin) / 2, 0, (m_Width - margin) / 2 + margin, m_Height);

		// scale the base layout to the screen, keeping its aspect ratio
		float r1 = m_Width / nBaseWidth;
		float r2 = nHeight / nBaseHeight;
		// Example: 1280 by 800 tablet with a top band gives nHeight 725 and the wide 1024 by 600
		// frame, r1 1.25, r2 1.2083, so m_nRatio 1.2083, m_nBaseX (1280 - 1237.33) / 2 = 21.33 and
		// m_nBaseY 75.
		if (r1 > r2) {
			m_nRatio = r2;
			m_nBaseX = (m_Width - m_nRatio * nBaseWidth) / 2;
			m_nBaseY = nOffset;
		} else {
			m_nRatio = r1;
			m_nBaseY = (nHeight - m_nRatio * nBaseHeight) / 2 + nOffset;
			m_nBaseX = 0;
		}

		// Absolute points use updateRatioX or updateRatioY, while sizes, ratios and step vectors
		// use updateRatio, which adds no offset; using the wrong one shifts a length by the
		// centring offset. Example: hit-test x 40 in the case above becomes 40 × 1.2083 + 21.33 =
		// 69.67.
		updateRects(m_HandRect);
		m_nHandRatio = updateRatio(m_nHandRatio);
		updateRatios(m_HandRatio);
		updateRatios(m_HandShowRatio);
		updateRatios(m_Handdx);
		updateRatios(m_Handdy);
		updateRatios(m_Handdx1);
		updateRatios(m_Handdy1);
		updateRatios(m_Handdxg);
		updateRatios(m_Handdyg);
		updateRatiosX(m_Handsymbolx);
		updateRatiosY(m_Handsymboly);
		updateRatios(m_Handdx2);
		updateRatios(m_Handdy2);
		updateRatiosX(m_Handbasex);
		updateRatiosY(m_Handbasey);
		updateRatiosX(m_Handbasex2);
		updateRatiosY(m_Handbasey2);
		updateRatiosX(m_HandEndbasex);
		updateRatiosY(m_HandEndbasey);
		updateRects(m_AskRect);
		updateRects(m_ImageRect);
		updateRect(m_LastTextRect);

		// After this, m_nButtonRatio is pixels per button unit, which showQuestion and
		// showSelfQuestion multiply by the BUTTON_* constants.
		m_nButtonRatio = updateRatio(m_nButtonRatio);
		m_nButtonBaseX = updateRatioX(m_nButtonBaseX);
		m_nButtonBaseY = updateRatio(m_nButtonBaseY);
		m_nButtonDX = updateRatio(m_nButtonDX);

		m_nButtonWidth = updateRatio(m_nButtonWidth);
		m_nButtonHeight = updateRatio(m_nButtonHeight);
		m_nButtonWidthSmall = updateRatio(m_nButtonWidthSmall);
		m_nButtonHeightSmall = updateRatio(m_nButtonHeightSmall);
		// An absolute y, so it gets the vertical offset like the other hit-test coordinates.
		m_nHitTestEndBaseY = updateRatioY(m_nHitTestEndBaseY);

		m_nHitTestBaseX = updateRatioX(m_nHitTestBaseX);
		m_nHitTestBaseY = updateRatioY(m_nHitTestBaseY);

		m_nDiPaiBaseX = updateRatioX(m_nDiPaiBaseX);
		m_nDiPaiBaseY = updateRatioY(m_nDiPaiBaseY);
		m_nDiPaiTextX = updateRatioX(m_nDiPaiTextX);
		m_nDiPaiTextY = updateRatioY(m_nDiPaiTextY);
		updateRect(m_DiPaiRect);

		m_nDiPaiRatio = updateRatio(m_nDiPaiRatio);

		m_nTextSize = updateRatio(m_nTextSize);
		m_nMessageTextX = updateRatioX(m_nMessageTextX);
		m_nMessageTextY = updateRatioY(m_nMessageTextY);

		updateRects(m_WasteRect);
		m_nWasteRatio = updateRatio(m_nWasteRatio);
		updateRatios(m_Wasteddx);
		updateRatios(m_Wasteddy);
		updateRatiosX(m_Wastex);
		updateRatiosY(m_Wastey);
		updateRatios(m_Wastedx);
		updateRatios(m_Wastedy);
		// Only indices 0, 1, 2 and 10 of the view's button rects are converted here, matching the
		// ones the branches assign.
		updateRect(Settings.m_GameView.m_ButtonRect[2]);
		updateRect(Settings.m_GameView.m_ButtonRect[0]);
		updateRect(Settings.m_GameView.m_ButtonRect[1]);
		updateRect(Settings.m_GameView.m_ButtonRect[10]);
		// Each field is converted once per call to updatePosition, right after its branch has
		// written its base value.
		m_nPictureRatio = updateRatio(m_nPictureRatio);
		updateRatiosX(m_ChatX);
		updateRatiosY(m_ChatY);
		m_ChatW = updateRatio(m_ChatW);
	}

	/**
	 * Scales a length or step: no offset is added, so 27 units at ratio 2 become 54 px.
	 */
	float updateRatio(float r) {
		return m_nRatio * r;
	}

	/**
	 * Maps a base x to a screen x: at ratio 1.2083 and offset 21.33, 100 becomes 142.16.
	 */
	float updateRatioX(float r) {
		return m_nRatio * r + m_nBaseX;
	}

	/**
	 * Maps a base y to a screen y, including nOffset for a top ad band.
	 */
	float updateRatioY(float r) {
		return m_nRatio * r + m_nBaseY;
	}

	/**
	 * Converts every slot of the array in place, including index 0; an unset 0 stays 0.
	 */
	void updateRatios(float f[]) {
		for (int i = 0; i < f.length; i++) {
			f[i] = updateRatio(f[i]);
		}
	}

	/**
	 * In place for every slot; an unset 0 becomes m_nBaseX.
	 */
	void updateRatiosX(float f[]) {
		for (int i = 0; i < f.length; i++) {
			f[i] = updateRatioX(f[i]);
		}
	}

	/**
	 * In place for every slot; an unset 0 becomes m_nBaseY.
	 */
	void updateRatiosY(float f[]) {
		for (int i = 0; i < f.length; i++) {
			f[i] = updateRatioY(f[i]);
		}
	}

	/**
	 * Mutates the given RectF, so callers holding the same object see pixel values; null is
	 * skipped.
	 */
	void updateRect(RectF r) {
		if (r != null) {
			r.left = updateRatioX(r.left);
			r.right = updateRatioX(r.right);
			r.top = updateRatioY(r.top);
			r.bottom = updateRatioY(r.bottom);
		}
	}

	/**
	 * The null check in updateRect lets the empty index 0 of the per-seat rect arrays pass
	 * through.
	 */
	void updateRects(RectF r[]) {
		for (int i = 0; i < r.length; i++) {
			updateRect(r[i]);
		}
	}

	/**
	 * Marks only the view's first button as shown.
	 */
	public void initButton() {
		Settings.m_GameView.m_ButtonShow[0] = true;
	}

	/**
	 * Places the answer row to the right of m_AskRect[3] and shrinks the buttons on phones so it
	 * fits before the right edge. Needs a finished updatePosition, since it reads the scaled
	 * m_nButtonRatio and m_AskRect[3].
	 */
	public void showQuestion() {
		float ratio = m_nButtonRatio;
		float gap = 0;
		// one button per offered kind of answer
		int argv = 1;
		// argv therefore ranges from 1 to 5.
		if ((Settings.m_GameView.m_nType & Msg.WAITING_EAT) != 0) {
			argv++;
		}
		// Any of WAITING_HU, WAITING_JIE_MINGGANG and WAITING_JIE_ANGANG adds a single button, not one per bit.
		if ((Settings.m_GameView.m_nType & (Msg.WAITING_HU | Msg.WAITING_JIE_MINGGANG | Msg.WAITING_JIE_ANGANG)) != 0) {
			argv++;
		}
		if ((Settings.m_GameView.m_nType & Msg.WAITING_GANG) != 0) {
			argv++;
		}
		if ((Settings.m_GameView.m_nType & Msg.WAITING_PENG) != 0) {
			argv++;
		}
		// x takes the rect's top (the row's vertical position) and y its right edge (the row's
		// horizontal start).
		RectF question = m_AskRect[3];
		float x = question.top;
		float y = question.right;
		if (m_bPhone) {
			// Example on the phone wide layout at 1920 by 1080: AskRect[3] right is 317, and 5
			// buttons give (1920 - 10 - 317) / 303 = 5.257, below the scaled 5.396, so the five
			// 318.6 px buttons end exactly at 1910.
			float newRatio = (m_Width - 10 - y) / ((BUTTON_WIDTH + gap) * argv);
			if (newRatio < ratio) {
				ratio = newRatio;
			}
			if ((Settings.m_GameView.m_nType & Msg.WAITING_EAT) != 0) {
				// With the WAITING_EAT button present, the row moves up by the extra height the larger
				// buttons need, measured relative to the side-hand scale.
				x -= (ratio / m_HandRatio[1] - 1) * BUTTON_HEIGHT;
			}
		} else {
			// On tablets the row starts 20 button units right of the ask rect and is never shrunk.
			y += 20 * ratio;
			if ((Settings.m_GameView.m_nType & Msg.WAITING_EAT) != 0) {
				// With ratio 2.4 the row moves up (2.4 - 1) × 69.6 = 97.44 px when WAITING_EAT is
				// set.
				x -= (ratio - 1) * BUTTON_HEIGHT;
			}
		}
		// With four or more buttons, and when m_CurPlayer is the seat after m_nSeat (seat 3 gives
		// 0), the row starts at the ask rect's left edge instead of its right.
		if (argv >= 4 && Settings.m_GameView.m_Client.m_Table.m_CurPlayer == (Settings.m_GameView.m_Client.m_nSeat + 1) % 4) {
			y -= question.width();
		}
		m_nButtonBaseX = y;
		m_nButtonBaseY = x;
		// gap is 0 here, so the stride equals the button width and the buttons touch.
		m_nButtonDX = (BUTTON_WIDTH + gap) * ratio;
		m_nButtonWidth = BUTTON_WIDTH * ratio;
		m_nButtonHeight = BUTTON_HEIGHT * ratio;
		m_nButtonWidthSmall = BUTTON_WIDTH_SMALL * ratio;
		m_nButtonHeightSmall = BUTTON_HEIGHT_SMALL * ratio;
	}

	/**
	 * Places the row just above the index-4 hand, starting 30 button units left of p2.x, then
	 * clamps it between the hand's left edge and the screen's right edge. Reads the scaled
	 * m_HandRect[4], so updatePosition must have run.
	 */
	public void showSelfQuestion(PointF p2) {
		float ratio = m_nButtonRatio;
		float gap = 10;
		int argv = 0;
		if ((Settings.m_GameView.m_nType & Msg.WAITING_ZIMO) != 0) {
			argv++;
		}
		if ((Settings.m_GameView.m_nType & (Msg.WAITING_ANGANG | Msg.WAITING_MINGGANG)) != 0) {
			argv++;
		}
		// When m_nThrowType is THROWTYPE_NONE this and the next test both count, so the
		// WAITING_DISCARD flag adds two buttons; argv ranges from 0 to 4.
		if (Settings.m_GameView.m_Client.m_nThrowType == Client.THROWTYPE_NONE && (Settings.m_GameView.m_nType & Msg.WAITING_DISCARD) != 0) {
			argv++;
		}
		if (Settings.m_GameView.m_Client.m_nThrowType == Client.THROWTYPE_NONE) {
			argv++;
		}
		// Same 74.6 button-unit offset as the tablet ButtonRect[10] top, so the row lines up with
		// that button.
		float x = m_HandRect[4].top - 74.6f * ratio;
		float y = (p2.x - 30 * ratio);
		if (m_bPhone) {
			gap = 0;
			// With argv 0 the float division gives positive infinity, which is never below ratio,
			// so the ratio is kept.
			float newRatio = (m_Width - 20) / ((BUTTON_WIDTH + gap) * argv);
			if (newRatio < ratio) {
				ratio = newRatio;
			}
		}
		// Keeps the row from starting left of the hand area.
		if (y < m_HandRect[4].left) {
			y = m_HandRect[4].left;
		}
		m_nButtonWidth = BUTTON_WIDTH * ratio;
		m_nButtonHeight = BUTTON_HEIGHT * ratio;
		m_nButtonWidthSmall = BUTTON_WIDTH_SMALL * ratio;
		m_nButtonHeightSmall = BUTTON_HEIGHT_SMALL * ratio;
		// Sizes are set before the clamp below, which reads m_nButtonDX and m_nButtonWidthSmall.
		m_nButtonDX = (BUTTON_WIDTH + gap) * ratio;
		// keep the button row inside the screen
		if (y + m_nButtonDX * argv > m_Width - m_nButtonWidthSmall) {
			// Example on the tablet medium layout at 1280 by 800: stride 70.6 × 2.4 = 169.44,
			// three buttons 508.32, small width 141.12; with p2.x 1200, y 1128 exceeds 1138.88 -
			// 508.32, so y becomes 630.56. This runs after the left clamp, so it wins when both
			// apply.
			y = m_Width - m_nButtonWidthSmall - m_nButtonDX * argv;
		}
		m_nButtonBaseX = y;
		m_nButtonBaseY = x;
	}
}
