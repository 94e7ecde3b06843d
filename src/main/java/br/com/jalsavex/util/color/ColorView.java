/*
 * Draws a touchable grid of color cells and remembers the one the user picks. On the first draw
 * after a size change, onDraw builds fifteen rows of twelve hue-based cells with createColor and
 * one gray row with createTonsCinza. It caches these as ColorRect lists, paints them and outlines
 * the selection in yellow. onSizeChanged drops both caches so the next draw rebuilds them for the
 * new size. onTouchEvent matches move and lift positions against the gray row first and the
 * colored rows second, and getColor reports the picked cell's color.
 */
package br.com.jalsavex.util.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import br.com.jalsavex.util.activity.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class ColorView extends View {

	final private int CORES_POR_LINHA = 12;
	final private int NUMERO_LINHAS = 15;

	private List<ColorRect> coloredRect = null;
	
	private List<ColorRect> grayRect = null;
	
	/**
	 * Pairs one cell's bounds in view coordinates with the ARGB color painted into it; touches are
	 * matched against these and the selection points to one.
	 */
	private class ColorRect{
		RectF rect;
		int color;
	}
	
	/**
	 * Points at one cell from either list; only a touch on a different cell replaces it, and
	 * nothing sets it back to null.
	 */
	private ColorRect selected = null;//cor selecionada pelo usuario

	public ColorView(Context context) {
		super(context);
	}

	public ColorView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ColorView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	
	/**
	 * busca a cor selecionada pelo usuário
	 */
	public Integer getColor(){
		if(selected == null){
			return null;
		}
		return this.selected.color;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        // Both divisions run on ints before the float conversion, so a 500 px width gives 41 px
        // cells, not 41.67; the last column is later stretched to take up the leftover.
        final float largura_cor = (w / CORES_POR_LINHA);
        final float altura_cor = (h / NUMERO_LINHAS);
        

        
        // Cells are built from the measured size on the first draw after each size change.
        if(coloredRect == null){
        	coloredRect = new ArrayList<ColorRect>();
        	createColor(w,h,largura_cor,altura_cor);
        }
        
        if(grayRect == null){
        	grayRect = new ArrayList<ColorRect>();
        	// The gray row starts 14 row heights down and runs to the bottom, so it is painted
        	// over the fifteenth colored row; for h = 650, a row height of 43 puts it from 602 to
        	// 650.
        	createTonsCinza(w, h, largura_cor, altura_cor,altura_cor * 14);
        }
        
        drawColorRect(coloredRect,canvas);
        drawColorRect(grayRect,canvas);
        
        
        
        //desenha o quadrado de selecionado
        if(selected != null){
        	//apenas quadrado amarelo
        	Paint pp = new Paint();
        	// The outline is drawn after all fills so it stays on top of them.
        	pp.setStyle(Paint.Style.STROKE);
        	pp.setStrokeWidth(
        			ActivityHelper.getDp(this.getResources(), 2f));
        	pp.setColor(Color.YELLOW);
            canvas.drawRect(selected.rect, pp);
        	
        }
        
        
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        coloredRect = null;
        grayRect = null;
    }

    private void drawColorRect(List<ColorRect> colors,Canvas canvas){

    	Paint pp = new Paint();
        pp.setStyle(Paint.Style.FILL);
        
        for(ColorRect color : colors){
			pp.setColor(color.color);
			canvas.drawRect(color.rect, pp);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
         // ACTION_DOWN is not matched, so a pick happens only when the finger moves or lifts;
         // returning true for every event keeps the view receiving the rest of the gesture.
         if (event.getAction() == MotionEvent.ACTION_MOVE
        		 || event.getAction() == MotionEvent.ACTION_UP) {
              
             //procura em cinzas
        	 if(grayRect != null){
        		 for(ColorRect color : grayRect){
        			 if(color.rect.contains((int)event.getX(), (int)event.getY())){
        				 
        				 // Touching the cell already picked returns early and skips the redraw.
        				 if(selected != null 
        						 && selected.rect.equals(color.rect)){
        					 return true;
        				 }

        				 selected = color;

     					//redesenha quadrado de selecao
     					invalidate();
     		              
        				 
        				 return true;
        			 }
        		 }
        	 }
        
        	 
        	//pesquisa no colorido
        	if(coloredRect != null){
        		for(ColorRect color : coloredRect){
        			if(color.rect.contains((int)event.getX(), (int)event.getY())){
        				if(selected != null 
        						&& selected.rect.equals(color.rect)){
        					return true;
        				}
        				selected = color;
        				
       					//redesenha quadrado de selecao
       					invalidate();
        				break;
        			}
        		 }
        	}

        }

        return true;
    }
    
    /**
     * 
     * @param w width
     * @param h height
     * @param largura_cor
     * @param altura_cor
     */
    private void createColor(float w,float h,float largura_cor,float altura_cor){
    	
        Paint pp = new Paint();
        pp.setStyle(Paint.Style.FILL);

        

    	//pega lugar de desenhar
        int y = 0;

        //primeiro hue é vermelho
        float hueAtual = 0;
        
        
        System.out.println("ColorView.createColor NUMERO_LINHAS "+ NUMERO_LINHAS +" ; CORES_POR_LINHA " + CORES_POR_LINHA );
        
        //incremento de hue por linha
        double incrementoHue = 26.153846153846153;
        
        System.out.println("ColorView.createColor "
        		+ " incremento hue : " + incrementoHue
        		+ " largura popup : " + w 
        		+ " largura_cor:  " + largura_cor 
        		);
        
        for (int linha = 0; linha < NUMERO_LINHAS; linha++) {

        	//intensidade atual
        	float intensidadeAtual = 1f;
        	
        	//tonalidade
        	float tonalidade = 0.5f;
        	//incremento
        	float incrementoTon = tonalidade / (CORES_POR_LINHA/2);
        	
        	System.out.println("ColorView.createColor linha : " + (linha+1));
        	
        	for (int coluna = 0; coluna < CORES_POR_LINHA; coluna++) {
        		float x = coluna * largura_cor;
        		// The color is taken before the update below, so each cell uses the values the
        		// previous column left.
        		final int color = Color.HSVToColor(new float[]{ hueAtual, intensidadeAtual, tonalidade});
        		pp.setColor(color);
        		
        		if(coluna < (CORES_POR_LINHA/2)){
        			tonalidade += incrementoTon;
        		}else{
        			tonalidade = 1;
        			intensidadeAtual -= incrementoTon;
        		}
        		
        		RectF rect = new RectF(
        				x, 
        				y, 
        				x + largura_cor, 
        				y + altura_cor);
        		// Stretching the last cell to w covers the width lost to integer division, so the
        		// row reaches the right edge.
        		if(coluna == (CORES_POR_LINHA-1)){
        			//largura maxima
            		rect = new RectF(
            				x, 
            				y, 
            				w,
            				y + altura_cor);
        		}
        		
        		
        		ColorRect cc = new ColorRect();
        		cc.rect = rect;
        		cc.color = color;
        		coloredRect.add(cc);
        	}
        
        	y += altura_cor;
        	//aumenta hue
        	hueAtual += incrementoHue;
        	
        }
    	
    }
    
    /**
     * Cria tons de cinza
     * @param w
     * @param h
     * @param largura_cor
     * @param altura_cor
     * @param y_tons_cinza
     */
    private void createTonsCinza(float w,float h,float largura_cor,float altura_cor,float y_tons_cinza){
    	  Paint pp = new Paint();
          pp.setStyle(Paint.Style.FILL);
          

          float s = 0f;
          //pega incremento para cada tom de cinza
          final float incremento = 255f/(CORES_POR_LINHA-1);
          
          for (int x = 0; x < CORES_POR_LINHA; x++) {
        	  
          	final int color = Color.rgb((int)s, (int)s, (int)s);
  			pp.setColor(color);
          	
              RectF rect = new RectF((int)(x * largura_cor), 
					  y_tons_cinza, 
					  (int)((x * largura_cor) + largura_cor),
					  h);
              
              if(x == (CORES_POR_LINHA-1)){
            	//largura maxima
          		rect = new RectF(
          				(int)(x * largura_cor), 
          				y_tons_cinza,
          				w,
          				h);
          		}	
              
      			
              ColorRect cc = new ColorRect();
        	  cc.rect = rect;
        	  cc.color = color;
        	  grayRect.add(cc);
              
              s += incremento;
          }
    }
}
