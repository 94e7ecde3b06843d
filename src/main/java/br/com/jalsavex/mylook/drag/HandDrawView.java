/*
 * Freehand drawing layer. Touch moves add short line segments to the stroke in progress. Lifting
 * the finger files that stroke into the finished list and starts a fresh one. In erase mode, moves
 * queue rectangles instead, and the next draw call deletes every stored segment they touch and
 * rebuilds those paths. startNewDraw opens an editing session by raising drawCount and copying
 * every finished stroke's segments. rollback drops that session's strokes and restores the copies,
 * while commit discards them. startNewDraw must run before any draw or touch handling, because
 * current starts out null.
 */
package br.com.jalsavex.mylook.drag;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import br.com.jalsavex.mylook.drag.interfaces.IFHandDrawView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class HandDrawView extends View implements IFHandDrawView {
	/**
	 * Points and paints of one stroke, with a copy of the points so a draw
	 * can be undone
	 */
	private class PathInfo{
		private Path path;
		/**
		 * Each RectF is one segment: left/top is its start point and right/bottom its end point,
		 * not a bounding box.
		 */
		private List<RectF> pontos = new ArrayList<RectF>();
		/**
		 * Non-null only between startNewDraw and commit, and null for a stroke drawn after
		 * startNewDraw; restoreClone expects it set.
		 */
		private List<RectF> clone;
		private Paint paint;
		private Paint paintGlow;
		/**
		 * Session number taken from drawCount when the stroke was created; rollback deletes
		 * strokes whose count is at least the current drawCount.
		 */
		private int count = 0;
		
		public PathInfo(Path path, Paint paint, Paint paintGlow,int count) {
			super();
			this.path = path;
			this.paint = paint;
			this.paintGlow = paintGlow;
			this.count = count;
		}
		
		/**
		 * Copies every RectF, so erasing, which edits pontos in place, cannot change the saved
		 * segments.
		 */
		private void clonePoints() {
			clone = new ArrayList<RectF>();
			for (RectF punto : pontos) {
				clone.add(new RectF(punto));
			}
			
		}
		
		private void destroyClone() {
			if (clone != null) {
				clone.clear();
			}
			clone = null;
		}
		private void restoreClone() {
			// Installs the saved list itself rather than a copy; a later startNewDraw takes a
			// fresh copy before anything can edit it.
			this.pontos = clone;
			remakePath();
		}
		
		private void remakePath() {
			// Each segment gets its own moveTo/lineTo pair, so removing one segment leaves a gap
			// instead of joining its neighbours.
			path.reset();
			for (RectF pontoIni : pontos) {
				path.moveTo(pontoIni.left, pontoIni.top);
				path.lineTo(pontoIni.right, pontoIni.bottom);
			}
		}
		
	}
	private PathInfo current;
	/** Color of the main drawing line */
	private int lineColor;
	/**
	 * Color of the magic line, basically the line with 5 times of stroke
	 * width for a blur effect
	 */
	private int magicColor;
	/**
	 * Eraser half-size in pixels: 30 dp, for example 60 px at density 2; onTouchEvent divides it
	 * by eventsScale.
	 */
	private int EXCLUDE_RADIUS = getDp(30);
	private DrawMode drawMode = DrawMode.DRAW;

	/** Last points to know how much to the user moved the mouse */
	private Float lastX = null;
	private Float lastY = null;

	/** Width of the main stroke, in dp */
	private int strokeWidth = 2;

	/** Current draw count, used to allow undos */
	private int drawCount = 0;
	private Paint eraser = null;

	/** Last eraser just like the lastX and lastY */
	private RectF lastRectF = null;

	private List<PathInfo> paths = new ArrayList<PathInfo>();
	/**
	 * Eraser rectangles from touch moves wait in tempRemoved until the next draw moves them into
	 * removed, and checkRemove empties removed after use.
	 */
	private List<RectF> tempRemoved = new ArrayList<RectF>();
	private List<RectF> removed = new ArrayList<RectF>();

	/** To skip the first few move events */
	private int moveCount = 0;

	public HandDrawView(Context context) {
		super(context);
		init();
	}

	public HandDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * current is still null here, so the setters only store the fields, which createNewPathInfo
	 * reads later.
	 */
	private void init() {
		setMagicColor(0xFFFF0500);
		setLineColor(Color.WHITE);
		setStrokeWidth(2);
	}
	
	private int getDp(int dp) {
		// Truncates to int: 2 dp at density 1.5 gives 3 px, and 1 dp at 1.5 gives 1 px.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , dp, this.getResources().getDisplayMetrics());
	}

	@Override
	public int getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
		if(current!=null) {
			if(current.paint!=null) {
				current.paint.setColor(lineColor);
			}
		}
	}

	@Override
	public int getMagicColor() {
		return magicColor;
	}

	@Override
	public void setMagicColor(int magicColor) {
		this.magicColor = magicColor;
		if(current!=null) {
			if(current.paintGlow!=null) {
				current.paintGlow.setColor(magicColor);
			}
		}
	}

	@Override
	public Integer getStrokeWidth() {
		return strokeWidth;
	}

	@Override
	public void setStrokeWidth(Integer strokeWidth) {
		this.strokeWidth = strokeWidth;

		int dpStroke = getDp(strokeWidth);
		System.out.println("FreeDrawView.setStrokeWidth() "+strokeWidth+" dpStroke = "+dpStroke);
		// Only the stroke in progress gets the new width; finished strokes keep their own Paint
		// objects.
		if(current!=null) {
			if(current.paint!=null) {
				current.paint.setStrokeWidth(dpStroke);
			}
			if(current.paintGlow!=null) {
				// The glow is five times the line width, so 4 px gives 20 px.
				current.paintGlow.setStrokeWidth(dpStroke*5);
			}
		}
	}

	@Override
	public int getCanvasWidth() {
		return getMeasuredWidth();
	}

	@Override
	public int getCanvasHeight() {
		return getMeasuredHeight();
	}

	@Override
	public void draw(Canvas canvas, View caller, int xoffset,
			int yoffset, short indexCamada) {
		
		// Pending erase rectangles are applied before painting, so erased segments disappear in
		// this same frame.
		if(drawMode == DrawMode.ERASE) {
			checkRemove(canvas);
		}

		for (PathInfo info : paths) {
			// The glow is drawn first and the line second, so the thin line sits on top of the
			// wide blurred stroke.
			canvas.drawPath(info.path, info.paintGlow);
			canvas.drawPath(info.path, info.paint);
		}
		
		canvas.drawPath(current.path, current.paintGlow);
		canvas.drawPath(current.path, current.paint);
	}

	private void drawErase(Canvas canvas) {
		if(lastRectF!=null) {
			if(eraser==null) {
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setDither(true);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setColor(Color.LTGRAY);
				eraser  = paint;
			}
			canvas.drawOval(lastRectF, this.eraser);
		}
		// The marker oval is drawn once and then cleared, so it shows only until a frame with no
		// new erase move.
		lastRectF = null;
	}
	private void checkRemove(Canvas canvas) {
		removed.addAll(tempRemoved);
		tempRemoved.clear();
		drawErase(canvas);
		for (PathInfo info : paths) {
			boolean modified = false;
			TreeSet<Integer> toRemove = new TreeSet<Integer>();
			for(int g=0;g<removed.size();g++){
				RectF removedRect = removed.get(g);
				for(int i=0;i<info.pontos.size();i++){
					RectF ponto = info.pontos.get(i);
					if(intersects(removedRect, ponto)){
						//remove ponto
						System.out.println("FreeDrawView.draw() excluindo indice: "+i);
						modified = true; 
						
						// A set keeps a point hit by several eraser rectangles only once.
						toRemove.add(i);
					}//end if
				}//end for points				
			}//end for removed
			
			// Removed from the highest index down, so each removal leaves the lower indexes in place.
			try {
				for (int remIndex : toRemove.descendingSet()) {
					// remIndex is an int, so List.remove(int) deletes by position, not by value.
					info.pontos.remove(remIndex);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("FreeDrawView.draw() EVITOU UM ERRO DE ITEM EXCLUIDO NAO ENCONTRADO");
			}
			//apenas cria de novo o path se um click excluiu um dos pontos
			if(modified){
				info.remakePath();				
			}//end if modified
		}
		// Cleared so each eraser rectangle is tested in one pass only.
		removed.clear();
	}

	@Override
	public boolean isVisibleNow(short indexCamada) {
		return false;
	}

	@Override
	public short getCreationState() {
		return 0;
	}

	@Override
	public RectF getScreenPosition() {
		return null;
	}

	@Override
	public RectF getScreenPositionComFolga(int folgaEmPixels) {
		return null;
	}

	@Override
	public Parcelable getParceable() {
		return null;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public CartoonUtil.ACTION getCurrentAction() {
		return null;
	}

	@Override
	public void setCurrenctAction(CartoonUtil.ACTION currentAction) {
	}

	@Override
	public IFState getState() {
		return null;
	}

	@Override
	public void storePoint(float x, float y) {	
	}

	@Override
	public int getTipo() {
		return TIPO_FREE_DRAW;
	}

	@Override
	public double intersects(float x, float y, short screenIndexCamadaAtual) {
		return 0;
	}

	/**
	 * The same test as FreeDrawView's: inclusive bounds, with each segment's corners sorted.
	 */
	public static boolean intersects(RectF r1, RectF r2) {
		return FreeDrawView.intersects(r1, r2);
	}

	@Override
	public DrawMode getMode() {
		return drawMode;
	}

	@Override
	public void setMode(DrawMode mode) {
		this.drawMode = mode;
	}

	@Override
	public boolean isMagicEnable() {
		return false;
	}

	@Override
	public void enableMagic(boolean enableMagic) {
	}

	@Override
	public boolean isExcluded() {
		return false;
	}

	@Override
	public void setExcluded(boolean excluded) {
	}

	@Override
	public void destroy() {
	}

	@Override
	public IFState storeState() {
		return null;
	}

	@Override
	public void restoreState(IFState state) {
	}

	@Override
	public void cacheEnabled(boolean enabled) {
	}

	@Override
	public void draw(Canvas canvas, boolean scaled) {
	}
	
	private void updateMouseDown(float x, float y) {
		lastX = x;
		lastY = y;
		current.path.moveTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, float eventsScale) {
		float x, y;
		x = event.getX();
		y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			System.out.println("FreeDrawView.onTouchEvent() ACTION_DOWN");
			updateMouseDown(x, y);
			// Returns before invalidate, because only a moveTo was added and there is nothing new
			// to paint.
			return true;
		case MotionEvent.ACTION_MOVE:

			if (lastX == null || lastY == null) {
				updateMouseDown(x, y);
			} else {
				// The first four moves that have a last point only advance moveCount (values 0
				// through 3 pass this test). lastX/lastY still update below, so the first stored
				// segment starts at the latest point.
				if (moveCount <= 3) {
					moveCount++;
				} else {

					if (drawMode == DrawMode.ERASE) {
						// With EXCLUDE_RADIUS 60 and eventsScale 2 the radius is 30; a move from
						// (100,100) to (140,90) queues the rectangle (70,60,170,130).
						float radius = EXCLUDE_RADIUS / eventsScale;
						float right = x + radius;
						float bottom = y + radius;
						// Covers the whole span from the previous point to the current one so fast
						// swipes leave no gaps, whichever way they go.
						RectF eraseRect = new RectF(Math.min(lastX, x) - radius, Math.min(lastY, y) - radius,
								Math.max(lastX, x) + radius, Math.max(lastY, y) + radius);
						tempRemoved.add(eraseRect);
						lastRectF = new RectF(x - radius, y - radius, right, bottom);

					} else {
						// Stored as start and end points without sorting, so left may exceed
						// right.
						RectF rect = new RectF(lastX, lastY, x, y);
						current.pontos.add(rect);

						
						
						current.path.moveTo(lastX, lastY);
						current.path.lineTo(x, y);
					}
				}

				lastX = x;
				lastY = y;
			}

			break;
		case MotionEvent.ACTION_UP:
			System.out.println("FreeDrawView.onTouchEvent() ACTION_UP");
			// The finished stroke keeps the count it was created with, so rollback can still find
			// it.
			paths.add(current);
			current = createNewPathInfo();
			break;
		default:
			// Other actions, such as ACTION_CANCEL, are not consumed and trigger no redraw.
			return false;
		}

		// schedule a redraw of the Canvas
		invalidate();

		return true;
	}

	private PathInfo createNewPathInfo() {
		// prepare the Paint style
		Paint drawPaint = new Paint();
		drawPaint.setAntiAlias(true);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setDither(true);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);

		Paint glowPaint = new Paint();
		// The glow is copied before any colour is set, so it shares the line's style and then gets
		// its own colour, blur and width.
		glowPaint.set(drawPaint);

		drawPaint.setColor(getLineColor());
		glowPaint.setColor(getMagicColor());
		// A 15 px normal blur spreads the wide glow stroke into a soft halo.
		BlurMaskFilter blur = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
		glowPaint.setMaskFilter(blur);

		int dpStroke = getDp(strokeWidth);
		
		drawPaint.setStrokeWidth(dpStroke);
		glowPaint.setStrokeWidth(dpStroke*5);

		return new PathInfo(new Path(), drawPaint, glowPaint, drawCount);
	}

	@Override
	public void rollback() {
		System.out.println("HandDrawView.rollback()");
		List<PathInfo> toDelete = new ArrayList<PathInfo>();
		for (PathInfo path : paths) {
			// Strokes made in this session have count equal to drawCount, because startNewDraw
			// increments it before calling createNewPathInfo.
			if(path.count>=drawCount) {
				toDelete.add(path);
			}
		}
		
		System.out.println("HandDrawView.rollback() paths atualmente : "+paths.size()+" , serao excluidos : "+toDelete.size());
		paths.removeAll(toDelete);
		
		for (PathInfo path : paths) {
			// The strokes that remain existed when startNewDraw ran, so each one holds a clone to
			// restore.
			path.restoreClone();
		}
	}

	@Override
	public void commit() {
		System.out.println("HandDrawView.commit()");
		for (PathInfo path : paths) {
			// A stroke drawn since startNewDraw holds no clone.
			path.destroyClone();
		}
	}

	@Override
	public void startNewDraw() {
		System.out.println("HandDrawView.startNewDraw()");
		
		// Incremented first, so the new current stroke and every stroke drawn until the next call
		// share this number.
		this.drawCount++;
		
		this.current = createNewPathInfo();
		this.setMode(DrawMode.DRAW);
		for (PathInfo path : paths) {
			// Snapshots every finished stroke so rollback can undo erasing done during this
			// session.
			path.clonePoints();
		}
		
	}

}
