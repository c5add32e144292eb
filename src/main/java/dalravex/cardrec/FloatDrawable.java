/*
 * Draws a card outline over a crop rectangle: a closed quadrilateral, a circle at each corner, and
 * two lines each way that split it into a three-by-three grid. The eight vertex values are offsets
 * from the rectangle's top-right corner. setCropViewRectF and a vertex array of at least eight
 * entries must be set before draw runs, and the array is read afresh on every draw.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class FloatDrawable extends BitmapDrawable {

	private Drawable mCropPointDrawable;
	private Paint mLinePaint;
	private double[] vertex;
	private RectF cropViewRectf;
	private Context mContext;

	private Point leftPoint1;
	private Point leftPoint2;

	private Point topPoint1;
	private Point topPoint2;

	private Point rightPoint1;
	private Point rightPoint2;

	private Point bottomPoint1;
	private Point bottomPoint2;

	private Point leftPoint3;
	private Point topPoint3;
	private Point rightPoint3;
	private Point bottomPoint3;

	public FloatDrawable(Context c) {
		super();
		mLinePaint = new Paint();
		vertex = new double[8];
		this.mLinePaint.setARGB(200, 50, 50, 50);
		this.mLinePaint.setStrokeWidth(3);
		this.mLinePaint.setStyle(Paint.Style.STROKE);
		this.mLinePaint.setAntiAlias(true);
		// This replaces the color set by setARGB above, alpha included, so every stroke is opaque
		// white with a 3-pixel anti-aliased outline.
		this.mLinePaint.setColor(Color.WHITE);
		this.mContext = c;
		init();
	}

	public double[] getVertex() {
		return vertex;
	}

	public void setVertex(double[] vertex_) {
		// Keeps the caller's array itself, so later changes to that array show at the next draw.
		this.vertex = vertex_;
	}

	private void init() {

	}

	@Override
	public void draw(Canvas canvas) {
		double[] quad = getVertex();

		Point p1;
		Point p2;
		Point p3;
		Point p4;

		// Each corner takes an even entry as the distance down from the rectangle's top and the
		// next odd entry as the distance left from its right edge; with right 500, top 100,
		// quad[0]=20 and quad[1]=50, p1 is (450, 120).
		p1 = new Point((int) (cropViewRectf.right - quad[1]),
				(int) (cropViewRectf.top + quad[0]));
		p2 = new Point((int) (cropViewRectf.right - quad[3]),
				(int) (cropViewRectf.top + quad[2]));
		p3 = new Point((int) (cropViewRectf.right - quad[5]),
				(int) (cropViewRectf.top + quad[4]));
		p4 = new Point((int) (cropViewRectf.right - quad[7]),
				(int) (cropViewRectf.top + quad[6]));

		Path path = new Path();
		path.moveTo(p1.x, p1.y);
		path.lineTo(p2.x, p2.y);
		// Corners are joined p1, p2, p4, p3, so p1–p2 is the top edge, p2–p4 the right, p4–p3 the
		// bottom and p3–p1 the left, with p1 and p4 diagonal.
		path.lineTo(p4.x, p4.y);
		path.lineTo(p3.x, p3.y);
		path.lineTo(p1.x, p1.y);
		path.setLastPoint(p1.x, p1.y);

		canvas.drawPath(path, mLinePaint);

		float mCropPointRadius = 30;

		canvas.drawCircle(p1.x, p1.y, mCropPointRadius, mLinePaint);
		canvas.drawCircle(p2.x, p2.y, mCropPointRadius, mLinePaint);
		canvas.drawCircle(p3.x, p3.y, mCropPointRadius, mLinePaint);
		canvas.drawCircle(p4.x, p4.y, mCropPointRadius, mLinePaint);

		// grid lines dividing the quad into thirds
		int pleftPoint1x = p1.x + (p3.x - p1.x) / 3;
		int pleftPoint1y = p1.y + (p3.y - p1.y) / 3;
		leftPoint1 = new Point(pleftPoint1x, pleftPoint1y);

		// Multiplying before dividing keeps precision, and integer division truncates toward zero:
		// along an edge from x 0 to x 10 the one-third point is 3 and the two-thirds point is 20/3
		// = 6.
		int pleftPoint2x = p1.x + (p3.x - p1.x) * 2 / 3;
		int pleftPoint2y = p1.y + (p3.y - p1.y) * 2 / 3;
		leftPoint2 = new Point(pleftPoint2x, pleftPoint2y);

		int ptopPoint1x = p1.x + (p2.x - p1.x) / 3;
		int ptopPoint1y = p1.y + (p2.y - p1.y) / 3;
		topPoint1 = new Point(ptopPoint1x, ptopPoint1y);

		int ptopPoint2x = p1.x + (p2.x - p1.x) * 2 / 3;
		int ptopPoint2y = p1.y + (p2.y - p1.y) * 2 / 3;
		topPoint2 = new Point(ptopPoint2x, ptopPoint2y);

		int prightPoint1x = p2.x + (p4.x - p2.x) / 3;
		int prightPoint1y = p2.y + (p4.y - p2.y) / 3;
		rightPoint1 = new Point(prightPoint1x, prightPoint1y);

		int prightPoint2x = p2.x + (p4.x - p2.x) * 2 / 3;
		int prightPoint2y = p2.y + (p4.y - p2.y) * 2 / 3;
		rightPoint2 = new Point(prightPoint2x, prightPoint2y);

		int pbottomPoint1x = p3.x + (p4.x - p3.x) / 3;
		int pbottomPoint1y = p3.y + (p4.y - p3.y) / 3;
		bottomPoint1 = new Point(pbottomPoint1x, pbottomPoint1y);
		int pbottomPoint2x = p3.x + (p4.x - p3.x) * 2 / 3;
		int pbottomPoint2y = p3.y + (p4.y - p3.y) * 2 / 3;
		bottomPoint2 = new Point(pbottomPoint2x, pbottomPoint2y);

		// Each line joins matching third points on opposite edges, so the grid follows the quad's
		// shape even when it is not a rectangle.
		canvas.drawLine(leftPoint1.x, leftPoint1.y, rightPoint1.x,
				rightPoint1.y, mLinePaint);
		canvas.drawLine(leftPoint2.x, leftPoint2.y, rightPoint2.x,
				rightPoint2.y, mLinePaint);
		canvas.drawLine(topPoint1.x, topPoint1.y, bottomPoint1.x,
				bottomPoint1.y, mLinePaint);
		canvas.drawLine(topPoint2.x, topPoint2.y, bottomPoint2.x,
				bottomPoint2.y, mLinePaint);

	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	public void setCropViewRectF(RectF rect) {
		this.cropViewRectf = rect;
	}
}
