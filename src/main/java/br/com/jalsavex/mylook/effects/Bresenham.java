package br.com.jalsavex.mylook.effects;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Pontos inteiros da linha entre dois toques, para que movimentos rapidos nao deixem buracos.
 */
public class Bresenham {

	/**
	 * Integer Bresenham line from (x0, y0) to (x1, y1), both ends included, in that order.
	 */
	public static List<PointF> BresenhamAlgorithm(int x0, int y0, int x1, int y1) {
		// Always at least one point: equal ends give just that single point.
		List<PointF> pontos = new ArrayList<PointF>();

		int dx =  Math.abs(x1-x0), sx = x0<x1 ? 1 : -1;
		int dy = -Math.abs(y1-y0), sy = y0<y1 ? 1 : -1;
		// dy is kept negative so err weighs both axes, e.g. (0,0) to (3,1) gives (0,0), (1,0),
		// (2,1), (3,1).
		int err = dx+dy, e2;

		for(;;){
			pontos.add(new PointF(x0, y0));
			if (x0==x1 && y0==y1) break;
			e2 = 2*err;
			if (e2 >= dy) { err += dy; x0 += sx; }
			if (e2 <= dx) { err += dx; y0 += sy; }
		}
		return pontos;
	}
}
