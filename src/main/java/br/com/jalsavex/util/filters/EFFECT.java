/*
 * Lists image effects, each with the numeric id the native filters receive and an optional tint
 * color or drawable resource id. NativeFilter.apply compares ids first, then checks the color,
 * then the drawable, to choose a routine. Ids repeat: TOM_COLLIS and BLUE_LAGOON share the sugar
 * id, and COCONUT and BLUEBERRY share the vintage id, each with its own color.
 */
package br.com.jalsavex.util.filters;

public enum EFFECT {
	PUNCH(-3),
	CARTOONIZE(25),
	RESET(-1),
	HDR(2),
	SOFT_GLOW(0),
	OLD_PHOTO(1),
	ULTRA_SHARP(4),
	SUNSHINE(5), 
	SMART_COLOR(6),
	CHOCOLATE(8),
	VIOLET(7),
	COLOR_SKETCH(9),
	COLOR_DRAW(10),
	BLACK_WHITE_EDGE(13),
	FAST_CARTOONIZE(14),
	COLOR_VINTAGE(EffectConstants.VINTAGE_ID),
	COLOR_SHINE(EffectConstants.SHINE_ID),
	BRONZE_SKETCH(17),
	OIL_CARTOON(18),
	COLOR_SUGAR(EffectConstants.SUGAR_ID),
	MAGAZINE_CARTOON(20),
	
	TOM_COLLIS(EffectConstants.SUGAR_ID,0xffffff,false),
	COCONUT(EffectConstants.VINTAGE_ID,0xffffff,false),
	BLUE_LAGOON(EffectConstants.SUGAR_ID,0x03a9f4,false),
	BLUEBERRY(EffectConstants.VINTAGE_ID,0x2196f3,false),

	VINTAGE(30),
	DRAMATIC_BLACK_WHITE(33),
	BLACK_WHITE_COLOR_MIX(34);
	

	
	private int id;
	private Integer drawable = null;
	private Integer effectColor = null;
	
	
	private EFFECT(int id){
		this.id = id;
	}
	
	private EFFECT(int id,int drawable){
		this.id = id;
		this.drawable = drawable;
	}
	
	/**
	 * 
	 * @param id
	 * @param color
	 * @param nonLibrary usado pra nao confundir com o outro construtor
	 */
	private EFFECT(int id,int color,boolean nonLibrary){
		this.id = id;
		this.effectColor = color;
	}
	
	
	
	public Integer getEffectColor() {
		return effectColor;
	}
	/**
	 * The color is stored on the shared enum constant, so setting it changes that effect for every
	 * later use.
	 */
	public void setEffectColor(Integer effectColor) {
		this.effectColor = effectColor;
	}
	public Integer getDrawable() {
		return drawable;
	}
	public int getId(){
		return id;
	}
	
	
	
	//busca efeito pelo nome
	public static EFFECT getCurrentEffect(String name){

		try{
			// valueOf needs the exact, case-sensitive constant name; an unknown name prints a
			// message and returns null, while a null name throws an uncaught NullPointerException.
			return EFFECT.valueOf(name);
		}catch(IllegalArgumentException e){
			System.out.println("EFFECT.getCurrentEffect efeito nao encontrado : " + name);
			
			return null;
			
		}
	}
}
