/*
 * Holds one layer's editable state: size, position, scale, rotation and flip used to map touches
 * into the layer's bitmap, hue, lightness and saturation, selection and lock flags, screen bounds
 * and touch-action points. It is Parcelable, and the Parcel constructor reads fields in exactly
 * the order writeToParcel writes them. cloneState builds a copy that keeps creationTime and takes
 * a subset of fields through copyProperties. equals(IFState) compares creationTime plus transform,
 * colour and excluded to decide whether two states match.
 */
package br.com.jalsavex.mylook.drag.states;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.jalsavex.mylook.componentes.BitmapData;
import br.com.jalsavex.mylook.drag.CartoonUtil;
import br.com.jalsavex.mylook.drag.IFState;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;

public class AbstractCartoonState implements IFState, Parcelable {

	/**
	 * Not written to the Parcel and not copied by cloneState, so both kinds of copy start with no
	 * owner until setOwner runs.
	 */
	private IFLayer layer;
	public float scaleX = 1f;
	public float scaleY = 1f;
	public float hue = DEFAULT_HUE;
	public float lightness = DEFAULT_LIGHTNESS;

	public float saturation = DEFAULT_SATURATION;
	/**
	 * When true, touch mapping mirrors x after rotating.
	 */
	public boolean flip = false;
	public int tipo;
	/**
	 * Touch mapping rotates about half of each of these two, and adds larguraAtual back to x when
	 * flipped.
	 */
	public float larguraAtual;
	public float alturaAtual;
	public float positionx = 0;
	public float positiony = 0;

	/**
	 * Set from the clock only by the tipo constructor. The other constructors take it from a
	 * Parcel or a caller, and the no-argument one leaves it 0. Clones keep it, and equals requires
	 * it to match.
	 */
	private long creationTime;

	/**
	 * Angle in degrees, applied negated through Matrix.setRotate by touch mapping.
	 */
	public float rotate = 0;

	public static final float DEFAULT_HUE = 180F;
	public static final float DEFAULT_LIGHTNESS = 100F;
	public static final float DEFAULT_SATURATION = 100F;
	public boolean excluded = false;
	public short listIndex = 0;
	public short creationState;
	public boolean isTattoo = false;
	public boolean isImagemExterna = false;

	public BitmapData bitmapData= null;
	/**
	 * Boxed so the Parcel format can carry null; each is written as a presence byte and then a
	 * float.
	 */
	public Float screenPositionbottom = 0f;
	public Float screenPositiontop = 0f;
	public Float screenPositionleft = 0f;
	public Float screenPositionright= 0f;
	public boolean changed = false;
	public boolean selected;

	public boolean locked = false;
	public boolean moving = false;
	
	/**
	 * Not written to the Parcel, so a restored state gets NONE from this initializer, which runs
	 * before the Parcel constructor body.
	 */
	public CartoonUtil.ACTION currentAction = CartoonUtil.ACTION.NONE;
	public Float touchPointx = 0f;
	public Float touchPointy = 0f;
	public Float positionOriginalx = null;
	public Float positionOriginaly = null;
	public Float touchPointActionX = null;
	public Float touchPointActionY = null;
	
	
	public AbstractCartoonState() {
		
	}
	
	protected AbstractCartoonState(Parcel in) {
		super();
		// Read order must match writeToParcel field by field. A field added to one method has to
		// go in the same place in the other, or every later read shifts.
		this.creationTime = in.readLong();
		this.hue = in.readFloat();
		this.lightness = in.readFloat();
		this.saturation = in.readFloat();
		this.flip = in.readByte() != 0;
		this.tipo = in.readInt();
		this.scaleX = in.readFloat();
		this.scaleY = in.readFloat();
		this.positionx = in.readFloat();
		this.positiony = in.readFloat();
		this.larguraAtual = in.readFloat();
		this.alturaAtual = in.readFloat();
		this.rotate = in.readFloat();
		this.excluded = in.readByte() != 0;
		// listIndex and creationState are shorts sent with writeInt, so they are read as ints and
		// narrowed back.
		this.listIndex = (short) in.readInt();
		this.creationState = (short) in.readInt();
		this.isTattoo = in.readByte() != 0;
		this.isImagemExterna = in.readByte() != 0;
		this.bitmapData = in.readParcelable(BitmapData.class.getClassLoader());
		// A 0 byte means the writer held null; otherwise a float follows.
		if (in.readByte() == 0) {
			this.screenPositionbottom = null;
		} else {
			this.screenPositionbottom = in.readFloat();
		}
		if (in.readByte() == 0) {
			this.screenPositiontop = null;
		} else {
			this.screenPositiontop = in.readFloat();
		}
		if (in.readByte() == 0) {
			this.screenPositionleft = null;
		} else {
			this.screenPositionleft = in.readFloat();
		}
		if (in.readByte() == 0) {
			this.screenPositionright = null;
		} else {
			this.screenPositionright = in.readFloat();
		}
		this.changed = in.readByte() != 0;
		this.selected = in.readByte() != 0;
		this.locked = in.readByte() != 0;
		this.moving = in.readByte() != 0;
		if (in.readByte() == 0) {
			this.touchPointx = null;
		} else {
			this.touchPointx = in.readFloat();
		}
		if (in.readByte() == 0) {
			this.touchPointy = null;
		} else {
			this.touchPointy = in.readFloat();
		}
		
		if (in.readByte() == 0) {
			this.positionOriginalx = null;
		} else {
			this.positionOriginalx = in.readFloat();
		}
		
		if (in.readByte() == 0) {
			this.positionOriginaly = null;
		} else {
			this.positionOriginaly = in.readFloat();
		}
		
		if (in.readByte() == 0) {
			this.touchPointActionX = null;
		} else {
			this.touchPointActionX = in.readFloat();
		}

		if (in.readByte() == 0) {
			this.touchPointActionY = null;
		} else {
			this.touchPointActionY = in.readFloat();
		}
		
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans go out as 0 or 1 bytes. Each nullable Float goes out as a presence byte,
		// followed by its value only when non-null.
		dest.writeLong(this.creationTime);
		dest.writeFloat(this.hue);
		dest.writeFloat(this.lightness);
		dest.writeFloat(this.saturation);
		dest.writeByte((byte) (this.flip ? 1 : 0));
		dest.writeInt(this.tipo);
		dest.writeFloat(this.scaleX);
		dest.writeFloat(this.scaleY);
		dest.writeFloat(this.positionx);
		dest.writeFloat(this.positiony);
		dest.writeFloat(this.larguraAtual);
		dest.writeFloat(this.alturaAtual);
		dest.writeFloat(this.rotate);
		dest.writeByte((byte) (this.excluded ? 1 : 0));
		dest.writeInt(this.listIndex);
		dest.writeInt(this.creationState);
		dest.writeByte((byte) (this.isTattoo ? 1 : 0));
		dest.writeByte((byte) (this.isImagemExterna ? 1 : 0));
		// flags is passed on so BitmapData's own writing sees the same write flags.
		dest.writeParcelable(this.bitmapData, flags);
		if (this.screenPositionbottom == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeFloat(this.screenPositionbottom);
		}
		if (this.screenPositiontop == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeFloat(this.screenPositiontop);
		}
		if (this.screenPositionleft == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeFloat(this.screenPositionleft);
		}
		if (this.screenPositionright == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeFloat(this.screenPositionright);
		}
		dest.writeByte((byte) (this.changed ? 1 : 0));
		dest.writeByte((byte) (this.selected ? 1 : 0));
		dest.writeByte((byte) (this.locked ? 1 : 0));
		dest.writeByte((byte) (this.moving ? 1 : 0));
		if (this.touchPointx == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeFloat(this.touchPointx);
		}
		if (this.touchPointy == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeFloat(this.touchPointy);
		}
		
		 if (this.positionOriginalx == null) {
             dest.writeByte((byte) 0);
		 } else {
             dest.writeByte((byte) 1);
             dest.writeFloat(this.positionOriginalx);
		 }
		 
		 if (this.positionOriginaly == null) {
             dest.writeByte((byte) 0);
		 } else {
             dest.writeByte((byte) 1);
             dest.writeFloat(this.positionOriginaly);
		 }		
		
		if (this.touchPointActionX == null) {
            dest.writeByte((byte) 0);
		} else {
            dest.writeByte((byte) 1);
            dest.writeFloat(this.touchPointActionX);
		}
		
		if (this.touchPointActionY == null) {
            dest.writeByte((byte) 0);
		} else {
            dest.writeByte((byte) 1);
            dest.writeFloat(this.touchPointActionY);
		}

	}

	/**
	 * Required by Parcelable; Android uses it to rebuild states through the Parcel constructor and
	 * to size arrays.
	 */
	public static final Parcelable.Creator<AbstractCartoonState> CREATOR = new Parcelable.Creator<AbstractCartoonState>() {
		@Override
		public AbstractCartoonState createFromParcel(Parcel in) {
			return new AbstractCartoonState(in);
		}

		@Override
		public AbstractCartoonState[] newArray(int size) {
			return new AbstractCartoonState[size];
		}
	};

	@Override
	public void setOwner(IFLayer owner) {
		this.layer = owner;
	}

	/**
	 * Constructor for a new state, which stamps creationTime with the current time in
	 * milliseconds.
	 */
	public AbstractCartoonState(int tipo) {
		this.tipo = tipo;
		this.creationTime = System.currentTimeMillis();

	}

	/**
	 * Construtor usado para fazer a clonagem; mantém o creationTime do
	 * estado original.
	 * 
	 * @param tipo
	 */
	public AbstractCartoonState(int tipo, long creationTime) {
		this.tipo = tipo;
		this.creationTime = creationTime;

	}

	@Override
	public IFLayer getOwner() {
		return layer;
	}

	public long getCreationTime() {
		return creationTime;
	}

	@Override
	public IFState cloneState() {
		// Keeps tipo and creationTime, and copyProperties copies every field equals checks, so the
		// clone compares equal to the original until one of them changes.
		AbstractCartoonState estado = new AbstractCartoonState(tipo,
				creationTime);
		copyProperties(estado);

		return estado;
	}

	/**
	 * Copies transform, colour, image source, tipo extras, lock and some action fields; screen
	 * position, touch points and selection flags stay at defaults. The copy is always marked changed.
	 */
	protected void copyProperties(AbstractCartoonState estado) {
		estado.scaleX = this.scaleX;
		estado.scaleY = this.scaleY;
		estado.larguraAtual = this.larguraAtual;
		estado.alturaAtual = this.alturaAtual;
		estado.positionx = this.positionx;
		estado.positiony = this.positiony;
		estado.rotate = this.rotate;
		estado.flip = this.flip;
		estado.hue = this.hue;
		estado.saturation = this.saturation;
		estado.lightness = this.lightness;
		estado.changed = true;
		estado.excluded = this.excluded;
		estado.creationState = this.creationState;
		estado.touchPointActionX = this.touchPointActionX;
		estado.touchPointActionY = this.touchPointActionY;
		// Assigns the reference, so the clone and the original share one BitmapData object.
		estado.bitmapData = this.bitmapData;
		estado.isTattoo = this.isTattoo;
		estado.isImagemExterna = this.isImagemExterna;
		estado.listIndex = this.listIndex;
		estado.locked = this.locked;

	}

	/**
	 * Boxes the four edges of bound into the screenPosition fields; the RectF itself is not kept.
	 */
	public void setScreenPosition(RectF bound) {
		screenPositionbottom = bound.bottom;
		screenPositionright = bound.right;
		screenPositionleft = bound.left;
		screenPositiontop = bound.top;

	}

	/**
	 * Unboxes all four edges, so a null edge, possible after reading a Parcel, throws
	 * NullPointerException.
	 */
	public RectF getScreenPosition() {
		return new RectF(screenPositionleft, screenPositiontop,
				screenPositionright, screenPositionbottom);
	}

	/**
	 * Grows the rectangle by folga on every side: (0, 0, 100, 50) with folga 10 gives (-10, -10,
	 * 110, 60).
	 */
	public RectF getScreenPositionComFolga(int folga) {
		return new RectF(screenPositionleft - folga, screenPositiontop - folga,
				screenPositionright + folga, screenPositionbottom + folga);
	}

	@Override
	public boolean equals(IFState outro) {

		// This is the IFState method, not Object.equals(Object), so anything calling Object.equals
		// still compares by identity.
		if (!(outro instanceof AbstractCartoonState)) {
			return false;
		} else {
			AbstractCartoonState outroEstado = (AbstractCartoonState) outro;

			// Fields such as tipo, size, listIndex, locked and bitmapData are not compared, so two
			// states differing only in larguraAtual count as equal.
			if (this.creationTime != outroEstado.creationTime) {
				return false;
			}
			if (this.scaleX != outroEstado.scaleX) {
				return false;
			}
			if (this.scaleY != outroEstado.scaleY) {
				return false;
			}
			if (this.positionx != outroEstado.positionx) {
				return false;
			}
			if (this.positiony != outroEstado.positiony) {
				return false;
			}
			if (this.rotate != outroEstado.rotate) {
				return false;
			}
			if (this.flip != outroEstado.flip) {
				return false;
			}
			if (this.hue != outroEstado.hue) {
				return false;
			}
			if (this.lightness != outroEstado.lightness) {
				return false;
			}
			if (this.saturation != outroEstado.saturation) {
				return false;
			}
			if (this.excluded != outroEstado.excluded) {
				return false;
			}

			return true;

		}
	}

	@Override
	public void setExcluded(boolean excluded) {
		this.excluded = excluded;

	}

	@Override
	public boolean isMoving() {
		return this.moving;
	}

	@Override
	public String toString() {

		// Includes the layer's own toString, so printing a state also prints its owner.
		return "AbstractCartoonState [layer=" + layer + ", creationTime="
				+ creationTime + ", hue=" + hue + ", lightness=" + lightness
				+ ", saturation=" + saturation + ", flip=" + flip + ", tipo="
				+ tipo + ", scaleX=" + scaleX + ", scaleY=" + scaleY
				+ ", positionx=" + positionx + ", positiony=" + positiony
				+ ", larguraAtual=" + larguraAtual + ", alturaAtual="
				+ alturaAtual + ", rotate=" + rotate + ", excluded="
				+ excluded + ", listIndex=" + listIndex + ", creationState="
				+ creationState + ", screenPositionbottom="
				+ screenPositionbottom + ", screenPositiontop="
				+ screenPositiontop + ", screenPositionleft="
				+ screenPositionleft + ", screenPositionright="
				+ screenPositionright + ", changed=" + changed + ", selected="
				+ selected + ", locked=" + locked + ", moving=" + moving
				+ ", currentAction=" + currentAction + ", touchPointx="
				+ touchPointx + ", touchPointy=" + touchPointy
				+ ", positionOriginalx=" + positionOriginalx
				+ ", positionOriginaly=" + positionOriginaly
				+ ", touchPointActionX=" + touchPointActionX
				+ ", touchPointActionY=" + touchPointActionY + "]";
	}

}
