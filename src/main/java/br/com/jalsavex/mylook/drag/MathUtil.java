/*
 * Euclidean distance between two points, computed in double; (0,0) and (3,4) give 5.
 */
package br.com.jalsavex.mylook.drag;

import android.graphics.PointF;

public class MathUtil {
	
	public static double distance(PointF ponto1, PointF ponto2) {
	    double distanceX = ponto1.x - ponto2.x;
	    double distanceY = ponto1.y - ponto2.y;
	    
	    
	    return Math.sqrt(distanceX*distanceX + distanceY*distanceY);
	}
	

}
