/*
 * Builds the vertex list of a polygon that runs along a rectangle's border from one point on it to
 * another, for an area that grows as two border points move. Bounds come from the constructor or
 * setBounds, and the old and new positions of both points come from setPoints. computeFlags turns
 * those positions into a bit mask of the edges involved. buildPath takes such a mask and walks
 * from the first point's old position, around corners, to the second point's old position, either
 * clockwise or counterclockwise. Points are matched to edges by exact float equality, so they must
 * lie exactly on the bounds to count.
 */
package com.renvozo.beautyplusme.beautify.taller;

import android.graphics.PointF;
import android.util.Log;

public class CropPathBuilder {
    private static final String TAG = CropPathBuilder.class.getSimpleName();
    /**
     * New positions of the two moving points, as passed to setPoints.
     */
    private float pointX;
    private float pointY;
    private float point2X;
    private float point2Y;
    /**
     * Positions of the same two points before the move; buildPath starts and ends its path at
     * these.
     */
    private float oldPointX;
    private float oldPointY;
    private float oldPoint2X;
    private float oldPoint2Y;
    private float left;// 选择区域边界的坐标
    private float top;
    private float right;
    private float bottom;
    /**
     * Each edge is one bit, so a point on a corner carries two bits, for example LEFT|TOP for the
     * top-left corner.
     */
    private static final int FLAG_NONE = 0;
    private static final int FLAG_LEFT = 1;
    private static final int FLAG_TOP = 1 << 1;
    private static final int FLAG_RIGHT = 1 << 2;
    private static final int FLAG_BOTTOM = 1 << 3;
    /**
     * Same value as FLAG_RIGHT, so code testing either one tests the same bit.
     */
    private static final int FLAG_RIGHT_ALT = FLAG_RIGHT;
    /**
     * Read by buildPath only when the edge mask allows both directions around the rectangle.
     */
    private boolean clockwise = true;// 两个方向都可行时是否顺时针

    public CropPathBuilder(){
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }

    public CropPathBuilder(float lval, float tval, float rval, float bval){
        left = lval;
        top = tval;
        right = rval;
        bottom = bval;
    }

    /**
     * Returns the bits of the edges the point lies on. Left is tested before right and top before
     * bottom, so for a rectangle of zero width or height only one of each pair is reported.
     */
    private int getCornerFlag(float x, float y){
        int result = FLAG_NONE;
        if(x == left){
            result = FLAG_LEFT;
        } else if(x == right){
            result = FLAG_RIGHT;
        }

        if(y == top){
            result|= FLAG_TOP;
        } else if(y == bottom){
            result|= FLAG_BOTTOM;
        }
        return result;
    }

    /**
     * Returns the corner where two single-edge flags meet, in either order. Any other pair,
     * including opposite edges or combined flags, logs an error and returns null, and that null
     * ends up in the vertex array.
     */
    private PointF getCornerVertex(int flag1, int flag2){
        PointF pointF = null;
        if( (flag1 == FLAG_BOTTOM && flag2 == FLAG_LEFT) ||
                ( flag1 == FLAG_LEFT && flag2 == FLAG_BOTTOM) ) {
            pointF = new PointF(left, bottom);

        } else if( (flag1 == FLAG_LEFT && flag2 == FLAG_TOP)||
                (flag1 == FLAG_TOP && flag2 == FLAG_LEFT) ){
            pointF = new PointF(left, top);

        } else if( (flag1 == FLAG_TOP && flag2 == FLAG_RIGHT) ||
                (flag1 == FLAG_RIGHT && flag2 == FLAG_TOP) ){
            pointF = new PointF(right, top);

        } else if( (flag1 == FLAG_RIGHT && flag2 == FLAG_BOTTOM) ||
                (flag1 == FLAG_BOTTOM && flag2 == FLAG_RIGHT) ){
            pointF = new PointF(right, bottom);

        } else {
            Log.e(TAG, "Get empty corner vertex!");
        }

        return pointF;
    }

    /**
     * True when the mask contains any of the four edge bits.
     */
    private boolean hasEdge(int flag){
        return (flag & FLAG_LEFT) != 0 || (flag & FLAG_TOP) != 0 ||
                (flag & FLAG_RIGHT_ALT) != 0 || (flag & FLAG_BOTTOM) != 0;
    }

    /**
     * True only when the mask holds two edges that meet, that is, when a point sits on a corner;
     * LEFT|RIGHT alone does not count.
     */
    private boolean hasAdjacentCorner(int flag){
        return ( (flag & FLAG_LEFT) != 0 && (flag & FLAG_TOP) != 0 ) ||
                ( (flag & FLAG_TOP) != 0 && (flag & FLAG_RIGHT_ALT) != 0 ) ||
                ( (flag & FLAG_RIGHT_ALT) != 0 && (flag & FLAG_BOTTOM) != 0 ) ||
                ( (flag & FLAG_BOTTOM) != 0 && (flag & FLAG_LEFT) != 0 );
    }

    private static int countEdges(int flag){
        int count = 0;
        if( (flag & FLAG_LEFT) != 0 ){
            count++;
        }
        if( (flag & FLAG_TOP) != 0 ){
            count++;
        }
        if( (flag & FLAG_RIGHT_ALT) != 0 ){
            count++;
        }
        if( (flag & FLAG_BOTTOM) != 0 ){
            count++;
        }
        return count;
    }

    /**
     * Number of extra corner vertices for buildPath, by how many edges the mask holds: none gives
     * 4, one gives 2, two give 1, three or four give 0.
     */
    private static int getExtraVertexCount(int flag){
        int result = 0;
        int edgeCount = countEdges(flag);
        if(edgeCount == 0){
            result = 4;
        } else if(edgeCount == 1){
            result = 2;
        } else if (edgeCount == 2){
            result = 1;
        }
        return result;
    }

    /**
     * Y grows downward here. For a point on one edge, returns the next edge reached going
     * clockwise: LEFT gives TOP, TOP gives RIGHT, RIGHT gives BOTTOM, BOTTOM gives LEFT. For a
     * corner, returns the edge the path leaves along, so the bottom-left corner gives LEFT and the
     * top-left corner gives TOP. An empty mask gives FLAG_NONE.
     */
    private int nextClockwise(int cornerFlag){
        int result = FLAG_NONE;
        if( (cornerFlag & FLAG_LEFT) != 0 ){
            if( (cornerFlag & FLAG_BOTTOM) != 0 ){
                result = FLAG_LEFT;
            } else {
                result = FLAG_TOP;
            }
        } else if ( (cornerFlag & FLAG_TOP) != 0 ){
            if( (cornerFlag & FLAG_LEFT) == 0 ){
                result = FLAG_RIGHT_ALT;
            }
        } else {
            if( (cornerFlag & FLAG_RIGHT_ALT) != 0 ){
                if( (cornerFlag & FLAG_TOP) == 0 ){
                    result = FLAG_BOTTOM;
                }

            } else if ( (cornerFlag & FLAG_BOTTOM) != 0 ){
                if ( (cornerFlag & FLAG_RIGHT_ALT) != 0 ){
                    result = FLAG_BOTTOM;
                } else {
                    result = FLAG_LEFT;
                }
            }
        }
        return result;
    }

    /**
     * Mirror of nextClockwise: LEFT gives BOTTOM, BOTTOM gives RIGHT, RIGHT gives TOP and TOP
     * gives LEFT. A corner gives the edge leaving it counterclockwise, so the top-left corner
     * gives LEFT and the bottom-right corner gives RIGHT.
     */
    private int nextCounterClockwise(int cornerFlag){
        int result = FLAG_NONE;
        if( (cornerFlag & FLAG_LEFT) != 0 ){
            if( (cornerFlag & FLAG_TOP) != 0 ){
                result = FLAG_LEFT;
            } else {
                result = FLAG_BOTTOM;
            }
        } else {
            if( (cornerFlag & FLAG_TOP) != 0 ){
                if( (cornerFlag & FLAG_RIGHT_ALT) != 0 ){
                    result = FLAG_TOP;
                } else {
                    result = FLAG_LEFT;
                }

            } else if( (cornerFlag & FLAG_RIGHT_ALT) != 0 ){
                if( (cornerFlag & FLAG_BOTTOM) != 0){
                    result = FLAG_RIGHT_ALT;
                } else {
                    result = FLAG_TOP;
                }

            } else if ( (cornerFlag & FLAG_BOTTOM) != 0 ){
                if ( (cornerFlag & FLAG_LEFT) != 0 ){
                    result = FLAG_BOTTOM;
                } else {
                    result = FLAG_RIGHT_ALT;
                }
            }
        }
        return result;
    }

    /**
     * 计算应该按实际移动顺序和哪两边
     * @return 标示了可选边的标识
     */
    public int computeFlags(){
        // Collects the edges each point's new position lies on, plus the edges it moved towards; a
        // point that moved right adds RIGHT even if it is not on the right edge.
        int oldPointFlag = getCornerFlag(pointX, pointY);
        int result = oldPointFlag;
        if(pointX > oldPointX){// 向右扩展
            result |= FLAG_RIGHT_ALT;
        } else if(pointX < oldPointX){// 向左扩展
            result |= FLAG_LEFT;
        }

        if(pointY > oldPointY){// 向下扩展
            result |= FLAG_BOTTOM;
        } else if(pointY < oldPointY){// 向上扩展
            result |= FLAG_TOP;
        }

        int oldPoint2Flag = getCornerFlag(point2X, point2Y);
        result |= oldPoint2Flag;
        if(point2X > oldPoint2X){// 向右扩展
            result |= FLAG_RIGHT_ALT;
        } else if(point2X < oldPoint2X){// 向左扩展
            result |= FLAG_LEFT;
        }

        if(point2Y > oldPoint2Y){// 向下扩展
            result |= FLAG_BOTTOM;
        } else if(point2Y < oldPoint2Y){// 向上扩展
            result |= FLAG_TOP;
        }

        // 涉及的边多于两条时，去掉位于矩形角上的点原先所在的边
        if(countEdges(result) > 2){
            // Example with bounds (0,0,100,100): the first point moves from (0,50) to (0,0) and
            // the second from (100,50) to (100,0). The first pass gives LEFT|TOP|RIGHT, which is
            // three edges. Both new positions are corners, so LEFT (the first point's old edge)
            // and RIGHT (the second's) are cleared, leaving TOP.
            int pointNextFlag = getCornerFlag(pointX, pointY);
            int point2NextFlag = getCornerFlag(point2X, point2Y);
            if(hasAdjacentCorner(pointNextFlag)){
                result &= ~getCornerFlag(oldPointX, oldPointY);
            }
            if(hasAdjacentCorner(point2NextFlag)){
                result &= ~getCornerFlag(oldPoint2X, oldPoint2Y);
            }
        }

        return result;
    }

    /**
     * 设置矩形的边界
     * @param lval 左边界
     * @param tval 上边界
     * @param rval 右边界
     * @param bval 下边界
     */
    public void setBounds(float lval, float tval, float rval, float bval){
        // computeFlags and buildPath both compare points against these bounds, so set them first.
        left = lval;
        top = tval;
        right = rval;
        bottom = bval;
    }

    /**
     *  传进两个角扩展前后的位置，以及两个方向都可行时是否顺时针。
     */
    public void setPoints(float oldX, float oldY, float oldX2, float oldY2,
                          float newX, float newY, float newX2, float newY2, boolean ifClockwise) {
        oldPointX = oldX;
        oldPointY = oldY;
        oldPoint2X = oldX2;
        oldPoint2Y = oldY2;
        pointX = newX;
        pointY = newY;
        point2X = newX2;
        point2Y = newY2;
        clockwise = ifClockwise;
    }

    /**
     * 构建沿矩形边从起点到终点的路径。
     * @param flag 根据扩展区域的扩展方向评估的可走的边（矩形区域）
     * @return 绘制路径的顶点组成的点数组
     */
    public PointF[] buildPath(int flag){
        int extraPointCount = getExtraVertexCount(flag);// 两固定的点之上的需要计算总顶点数
        int vertexCount = extraPointCount + 2;
        // The path starts at the first point's old position and ends at the second point's old
        // position; the new positions are not used here.
        PointF oldPoint = new PointF(this.oldPointX, this.oldPointY);
        int oldFlag = getCornerFlag(this.oldPointX, this.oldPointY);
        boolean cornerB = hasAdjacentCorner(oldFlag);// 起点是否在矩形角上
        PointF newPoint = new PointF(this.oldPoint2X, this.oldPoint2Y);
        int newFlag = getCornerFlag(this.oldPoint2X, this.oldPoint2Y);
        boolean cornerE = hasAdjacentCorner(newFlag);

        // A start or end that lies on an edge in the mask, but not on a corner, adds one vertex;
        // the end does not add one when the mask holds all four edges.
        boolean addCornerB = (oldFlag & flag) != 0 && !cornerB;
        boolean addCornerE = (newFlag & flag) != 0 && !cornerE && countEdges(flag) != 4;

        if(addCornerB){
            vertexCount += 1;
        }
        if(addCornerE){
            vertexCount += 1;
        }
        // If the clockwise neighbour edge is not in the mask, counterclockwise is chosen even when
        // its edge is missing too. If only the counterclockwise one is missing, clockwise is
        // chosen. When both are present the clockwise field decides.
        int clockwiseEdge = nextClockwise(oldFlag);
        int counterClockwiseEdge = nextCounterClockwise(oldFlag);
        boolean nextClockwise = true;
        if( (clockwiseEdge & flag) == 0){
            nextClockwise = false;
        } else if( (counterClockwiseEdge & flag) == 0){
            nextClockwise = true;
        } else {
            nextClockwise = clockwise;
        }
        int firstEdge, lastEdge;

        firstEdge = nextClockwise ? clockwiseEdge : counterClockwiseEdge;
        PointF fromCorner;
        // fromCorner is the first rectangle corner reached after the start. From a corner it ends
        // the first edge, and lastEdge is the edge after it. From the middle of an edge it is
        // where the start's edge meets the first edge, and lastEdge stays on that first edge.
        if(cornerB){
            if(nextClockwise){
                lastEdge = nextClockwise(firstEdge);
            } else {
                lastEdge = nextCounterClockwise(firstEdge);
            }
            fromCorner = getCornerVertex(firstEdge, lastEdge);
        } else {
            fromCorner = getCornerVertex(nextClockwise ? nextCounterClockwise(firstEdge) : nextClockwise(firstEdge),
                    firstEdge);
            lastEdge = firstEdge;
        }

        // Only totals of 3, 4 or 5 vertices build an array; any other total returns null.
        PointF[] vertices = null;
        if(vertexCount == 3){
            vertices = new PointF[]{oldPoint, fromCorner, newPoint};

        } else if(vertexCount == 4){
            // Example with bounds (0,0,100,100), start (0,50), end (100,50) and mask TOP. There
            // are two extra vertices and no added ones, so 4 in total. TOP is the clockwise
            // neighbour of LEFT, so the path goes clockwise with fromCorner at (0,0). toCorner,
            // where TOP meets RIGHT, is (100,0), giving (0,50),(0,0),(100,0),(100,50).
            PointF toCorner = getCornerVertex(lastEdge,
                    nextClockwise ? nextClockwise(lastEdge) : nextCounterClockwise(lastEdge));

            vertices = new PointF[]{oldPoint, fromCorner, toCorner, newPoint};

        } else if (vertexCount == 5){
            // Five vertices pass one more corner: midCorner ends lastEdge and toCorner ends the
            // edge after it.
            int midEdge;
            if(nextClockwise){
                midEdge = nextClockwise(lastEdge);
            } else {
                midEdge = nextCounterClockwise(lastEdge);
            }
            PointF midCorner = getCornerVertex(lastEdge, midEdge);
            PointF toCorner = getCornerVertex(midEdge,
                    nextClockwise ? nextClockwise(midEdge) : nextCounterClockwise(midEdge));

            vertices = new PointF[]{oldPoint, fromCorner, midCorner, toCorner, newPoint};
        }

        return vertices;
    }
}
