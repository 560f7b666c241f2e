/*
 * Lays out and draws the in-game score panel: a time bar across the top third, a six-digit score
 * counter, the bonus multiplier digit and a bonus progress bar. The owner sets leftPx, topPx,
 * widthPx, heightPx, totalTimeMs and bonusValueCap before calling init. init carves the area into
 * rectangles in initDimensions, then loads bitmaps sized to those rectangles. On each tick, update
 * recomputes the time fill and queues a counting sound through the GameEngine, while draw renders
 * everything and moves the shown score one step toward the real one. addScore and addBonus change
 * state between frames, and cleanup recycles the bitmaps.
 */
package com.lanleria.tapthat.base.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.lanleria.common.ui.AnimatedSprite;
import com.lanleria.common.ui.BitmapHelper;
import com.lanleria.common.ui.ShapesHelper;
import com.lanleria.tapthat.base.R;
import com.lanleria.tapthat.base.common.TAConsts;
import com.lanleria.tapthat.base.common.TAContext;
import com.lanleria.tapthat.base.engine.GameEngine;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Score {
	
	private GameEngine parent;
	
	/**
	 * Full duration the time bar stands for; update divides the remaining time by it, so it has to
	 * be set before the first update.
	 */
	public long totalTimeMs;
	/**
	 * Also the divisor for the bonus fill width; addBonus keeps currentBonusValue within
	 * 0..bonusValueCap.
	 */
	public int bonusValueCap; //value when it goes to the next level

	/**
	 * Panel bounds in pixels, assigned by the owner before init; initDimensions places every
	 * sub-rectangle from them.
	 */
	public int leftPx;
	public int topPx;
	public int widthPx;
	public int heightPx;
	
	private Rect scoreValueRect;
	private Rect bonusValueRect;
	private Rect bonusLabelRect;
	private Rect bonusProgressRect;
	
	private Rect timeRect;
	private Rect timeProgressRect;
	
	/**
	 * Moves one point per draw toward currentScore, so the counter rolls instead of jumping.
	 */
	private int currentDrawScore; //used for the animation
	private int currentScore;
	private int currentBonusValue;
	/**
	 * Kept between TAConsts.MIN_BONUS_MULTIPLIER and MAX_BONUS_MULTIPLIER by addBonus, and drawn
	 * as a single digit frame of the font sprite.
	 */
	private int currentBonusMultiplier;
	
	private Bitmap timeProgressBitmap;
	private Bitmap timeLabelBitmap;
	
	private Bitmap bonusLabelBitmap;
	private Bitmap bonusMultiplierBitmap;
	private Bitmap bonusProgressBitmap;

	private Paint timeProgressPaint;
	private Paint bonusProgressPaint;
	/**
	 * Both stay null until the first update or addBonus; draw skips the matching fill while they
	 * are null.
	 */
	private RectF timeFillRect;
	private RectF bonusFillRect;

	private AnimatedSprite fontSprite;
	/**
	 * DecimalFormat pads the score to six digits with this pattern, and init splits the score rect
	 * into that many equal glyph cells.
	 */
	private static final String SCORE_FORMAT = "000000";

	
    /**
     * Only stores the engine so update can queue sounds; nothing is laid out until init.
     */
    public Score(GameEngine parent) {
    	this.parent = parent;
    }
	
    /**
     * initDimensions has to run first, because every bitmap below is scaled to one of the
     * rectangles it builds.
     */
    public void init(Context context) {
    	currentBonusMultiplier = TAConsts.MIN_BONUS_MULTIPLIER;
    	
    	initDimensions();

    	/************* Score values *****************/
    	//the font sprite holds the 10 digits side by side
    	int fontHeight = scoreValueRect.height();
    	// Each digit gets one sixth of the score rect, e.g. a 300 px wide rect gives 50 px glyphs
    	// and a 500 px strip for digits 0 to 9.
    	int fontWidth = scoreValueRect.width() / SCORE_FORMAT.length();
    	int fontSpriteWidth = fontWidth * 10;
    	Bitmap scoreFontBitmap = BitmapHelper.getUnscaledBitmap(
    			context.getResources(), 
    			TAContext.scoreFontResId, 
    			fontSpriteWidth, 
    			fontHeight,
    			false);
		
		fontSprite = new AnimatedSprite();
		// Ten frames, one per digit, so updateCurrentFrame(n) selects the glyph for n.
		fontSprite.initialize(scoreFontBitmap, fontWidth, fontHeight, TAConsts.STD_ANIMATION_FPS, 10, false);

    	/************** Time progress ***************/
    	timeLabelBitmap = BitmapHelper.getUnscaledBitmapByHeight(
    			context.getResources(), 
    			TAContext.timeLabelResId, 
    			timeRect.height());
		
    	// The gap is 10% of the label width, e.g. an 80 px label leaves 8 px, and the bar takes
    	// the rest of timeRect to its right.
    	int margin = (int)((double)timeLabelBitmap.getWidth()/100 * 10); //10%
    	timeProgressRect = new Rect(timeRect.left + timeLabelBitmap.getWidth() + margin, 
    			timeRect.top,
    			timeRect.right, 
    			timeRect.bottom);
    	// Empty track image, drawn under the gradient fill rect computed by update.
    	timeProgressBitmap = BitmapHelper.getUnscaledBitmap(
    			context.getResources(), 
				R.drawable.progress_empty, 
				timeProgressRect.width(), 
				timeProgressRect.height());
    	
		timeProgressPaint = new Paint();
		timeProgressPaint.setStyle(Paint.Style.FILL);
		// Vertical gradient running from the top to the bottom of timeRect; CLAMP keeps the end
		// colours outside that span.
		LinearGradient gradient = new LinearGradient(
					timeProgressBitmap.getWidth() / 2, 
					timeRect.top, 
					timeProgressBitmap.getWidth() / 2, 
					timeRect.bottom, 
					-3282949, 
					-7748874, 
					Shader.TileMode.CLAMP);
		timeProgressPaint.setDither(true);
		timeProgressPaint.setShader(gradient);

    	/************** Bonus progress ***************/
    	bonusLabelBitmap = BitmapHelper.getUnscaledBitmapByHeight(
    			context.getResources(), 
    			TAContext.bonusLabelResId, 
    			bonusLabelRect.height(), 
    			bonusLabelRect.width());
		
    	// Half the bonus value cell wide; draw puts it directly left of the multiplier digit.
    	bonusMultiplierBitmap = BitmapHelper.getUnscaledBitmap(
    			context.getResources(), 
    			TAContext.bonusMultiplierLabelResId, 
    			bonusValueRect.width() / 2, 
    			bonusValueRect.height());

    	
    	bonusProgressBitmap = BitmapHelper.getUnscaledBitmap(
    			context.getResources(), 
    			R.drawable.progress_empty, 
    			bonusProgressRect.width(), 
    			bonusProgressRect.height());
    	
    	bonusProgressPaint = new Paint();
    	bonusProgressPaint.setStyle(Paint.Style.FILL);
		// Same colours as the time bar, but spanning the bonus bar's own top and bottom.
		LinearGradient bonusGradient = new LinearGradient(
					bonusProgressBitmap.getWidth() / 2, 
					bonusProgressRect.top, 
					bonusProgressBitmap.getWidth() / 2, 
					bonusProgressRect.bottom, 
					-3282949, 
					-7748874, 
					Shader.TileMode.CLAMP);
    	bonusProgressPaint.setDither(true);
    	bonusProgressPaint.setShader(bonusGradient);
    }

	/**
	 * Worked layout for a 400x100 panel at 0,0: margin is 5, timeRect is 5..395 by 5..33, and the
	 * next row starts at 38 with a height of 100-15-28 = 57. scoreValueRect is 5..200,
	 * bonusValueRect is 200..297, bonusLabelRect is 297..394 by 38..66, and bonusProgressRect is
	 * 297..394 by 66..94, before the inner margins are applied.
	 */
	private void initDimensions() {
		int margin = (int)((double)heightPx / 100 * 5); //5% top-bottom
    	int currentLeft = leftPx + margin;
    	int currentTop = topPx + margin;
    	
    	int currentWidth = widthPx - (margin * 2); 
    	int currentHeight = (heightPx - (margin * 3)) / 3; //time takes a third of the height
    	timeRect = new Rect(
    			currentLeft,
    			currentTop,
    			currentLeft + currentWidth,
    			currentTop + currentHeight);
    	
    	currentTop = currentTop + currentHeight + margin; //height + the spacing => next section
    	currentWidth = (widthPx - (margin * 2)) / 2; //2 equal parts
    	currentHeight = heightPx - (margin * 3) - timeRect.height(); 
    	scoreValueRect = new Rect(
    			currentLeft,
    			currentTop,
    			currentLeft + currentWidth,
    			currentTop + currentHeight);
    	// This adjustment comes before init reads scoreValueRect, so the glyph size is taken from
    	// the adjusted rect.
    	ShapesHelper.addInnerMarginPct(scoreValueRect, 10, 5);

    	//from the same section
    	currentLeft = currentLeft + currentWidth;
    	// The bonus value takes a quarter of the panel width, and the label and progress column
    	// take the same width next to it.
    	currentWidth = currentWidth / 2; //2 equal parts
    	bonusValueRect = new Rect(
    			currentLeft,
    			currentTop,
    			currentLeft + currentWidth,
    			currentTop + currentHeight);

    	//make bonusLabelRect the upper part of the area right of the bonusValueRect
    	currentHeight = currentHeight / 2; //half the height (we have two parts)
    	bonusLabelRect = new Rect(
    			bonusValueRect.right, 
    			bonusValueRect.top, 
    			bonusValueRect.right + currentWidth, 
    			bonusValueRect.top + currentHeight);

    	//make bonusProgressRect the lower part, below bonusLabelRect
    	//(keep the same width and height that we calculated for bonusLabelRect)
    	bonusProgressRect = new Rect(
    			bonusLabelRect.left, 
    			bonusLabelRect.bottom, 
    			bonusLabelRect.right, 
    			bonusLabelRect.bottom + currentHeight);

    	// The inner margins are applied only after the label and progress rects are placed, so
    	// those rects are built from the unadjusted edges of bonusValueRect.
    	ShapesHelper.addInnerMarginPct(bonusValueRect, 5, 5);
    	ShapesHelper.addInnerMarginPct(bonusLabelRect, 5, 10);
    	ShapesHelper.addInnerMarginPct(bonusProgressRect, 5, 10);
	}
	
	public int getCurrentBonusMultiplier() {
		return currentBonusMultiplier;
	}
	
	public int getCurrentScore() {
		return currentScore;
	}
	/**
	 * Sets both values, so no counting animation or count sound follows.
	 */
	public void setScore(int score) {
		currentScore = score;
		currentDrawScore = currentScore;
	}
	
	/**
	 * The roll starts from the previous real total; if a roll was still running, the shown value
	 * first snaps to it. For example, with score 100 and shown 95, addScore(10) shows 100 and then
	 * counts up to 110.
	 */
	public void addScore(int newScore) {
		currentDrawScore = currentScore;  
		currentScore += newScore;
	}
	
	/**
	 * The fill rect is not recomputed here, so the bar keeps its old width until the next
	 * addBonus.
	 */
	public void setBonus(int value) { //no range checking
		currentBonusValue = value;
	}
	
	/**
	 * With cap 10, value 9 and multiplier below max, addBonus(2) gives 11, so the value resets to
	 * 0 and the multiplier rises by one; at max it stays at 10. With value 1, addBonus(-3) gives
	 * -2, so the value becomes the cap and the multiplier drops, or it becomes 0 at min. Any
	 * surplus beyond one level is dropped.
	 */
	public void addBonus(int value) { //with range checking
		currentBonusValue += value;
		
		//go up, if possible
		if (currentBonusValue > bonusValueCap) {
			if (currentBonusMultiplier < TAConsts.MAX_BONUS_MULTIPLIER) {
				currentBonusValue = 0;
				currentBonusMultiplier++;
			} else //max level
				currentBonusValue = bonusValueCap;
		}
		else if (currentBonusValue < 0) {
			//go down, if possible
			if (currentBonusMultiplier > TAConsts.MIN_BONUS_MULTIPLIER) {
				currentBonusValue = bonusValueCap;
				currentBonusMultiplier--;
			} else //min level
				currentBonusValue = 0;
		}

		//update the filling
		int spacing = 2; // margin for the filling from the side of the bonus progress
		// The cast to float keeps the ratio from truncating to zero; a 100 px bar at value 5 of
		// cap 10 gives (100-4)*5/10 = 48 px.
		int fillWidth = (int) ((float)(bonusProgressRect.width() - (spacing * 2)) * currentBonusValue / bonusValueCap);
		bonusFillRect = new RectF(bonusProgressRect.left + spacing, 
				bonusProgressRect.top + spacing, 
				bonusProgressRect.left + spacing + fillWidth, 
				bonusProgressRect.bottom - spacing);
	}
	
	/**
	 * timeMs is the remaining time, so the bar shrinks as it falls; with a 204 px bar and 30000 of
	 * 60000 ms left, the fill is 200*0.5 = 100 px.
	 */
	public void update(long timeMs) {
		//update the filling
		int spacing = 2; // margin for the filling from the side of the time progress
		int fillWidth = (int) ((float)(timeProgressRect.width() - (spacing * 2)) * timeMs / totalTimeMs);
		timeFillRect = new RectF(timeProgressRect.left + spacing, 
				timeProgressRect.top + spacing, 
				timeProgressRect.left + spacing + fillWidth, 
				timeProgressRect.bottom - spacing);

		//play sounds
		if (currentDrawScore < currentScore)
			parent.playSound(TAConsts.SOUND_COUNT_SCORE); //score sound
	}
	
	public void draw(Canvas canvas) {
		//time progress
		canvas.drawBitmap(timeLabelBitmap, timeRect.left, timeRect.top, null);
		canvas.drawBitmap(timeProgressBitmap, timeProgressRect.left, timeProgressRect.top, null);
		if (timeFillRect != null)
			canvas.drawRoundRect(timeFillRect, 4, 4, timeProgressPaint); //filling

		//score
		NumberFormat formatter = new DecimalFormat(SCORE_FORMAT);
		// For example, 1234 formats as "001234", and each character becomes one sprite frame drawn
		// left to right.
		char[] digits = formatter.format(currentDrawScore).toCharArray();
		int left = scoreValueRect.left;
		int top = scoreValueRect.top;
		for (char digit : digits) {
			fontSprite.setLocation(left, top);
			// Turns the single character into its digit, which is also the frame index in the font
			// strip.
			fontSprite.updateCurrentFrame(Integer.parseInt(new String(new char[] {digit})));
			fontSprite.draw(canvas, scoreValueRect.right, scoreValueRect.bottom);
			left += fontSprite.getSpriteWidth();
		}
		
		//bonus
		canvas.drawBitmap(bonusLabelBitmap, bonusLabelRect.left, bonusLabelRect.top, null);
		// The multiplier digit is right-aligned in bonusValueRect, and its left edge then anchors
		// the multiplier label drawn before it.
		fontSprite.setLocation(bonusValueRect.right - fontSprite.getSpriteWidth(), bonusValueRect.top);
		fontSprite.updateCurrentFrame(currentBonusMultiplier);
		fontSprite.draw(canvas, bonusValueRect.right, bonusValueRect.bottom);
		canvas.drawBitmap(bonusMultiplierBitmap, fontSprite.getLeft() - bonusMultiplierBitmap.getWidth(), bonusValueRect.top, null);
		canvas.drawBitmap(bonusProgressBitmap, bonusProgressRect.left, bonusProgressRect.top, null);
		if (bonusFillRect != null)
			canvas.drawRoundRect(bonusFillRect, 2, 2, bonusProgressPaint); //filling

		//update the animation - see "currentDrawScore" stuff
		if (currentDrawScore < currentScore)
			currentDrawScore++;
		else if (currentDrawScore > currentScore)
			currentDrawScore--;
	}
	
	/**
	 * Recycles each bitmap and clears its reference; an exception at any step ends the sequence
	 * without being reported. draw must not run after this.
	 */
	public void cleanup() {
		try {
			if (timeLabelBitmap != null) {
				timeLabelBitmap.recycle();
				timeLabelBitmap = null;
			}

			if (bonusLabelBitmap != null) {
				bonusLabelBitmap.recycle();
				bonusLabelBitmap = null;
			}
			
			if (bonusMultiplierBitmap != null) {
				bonusMultiplierBitmap.recycle();
				bonusMultiplierBitmap = null;
			}
			
			if (fontSprite != null) {
				fontSprite.cleanup();
				fontSprite = null;
			}
			
			if (timeProgressBitmap != null) {
				timeProgressBitmap.recycle();
				timeProgressBitmap = null;
			}
			timeProgressPaint = null;
			
			if (bonusProgressBitmap != null) {
				bonusProgressBitmap.recycle();
				bonusProgressBitmap = null;
			}
		} catch (Exception e) {
		}
	}

}
