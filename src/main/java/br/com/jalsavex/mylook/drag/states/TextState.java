/*
 * Adds text content and styling (color, size, stroke, bold, italic) to AbstractCartoonState and
 * makes the whole state Parcelable. The superclass data is written and read first, followed by the
 * text fields in a fixed order. equals requires the superclass's equality plus a match on every
 * text field. cloneState copies both levels into a new state with the same creation time.
 */
package br.com.jalsavex.mylook.drag.states;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.jalsavex.mylook.drag.IFState;

import java.util.Objects;

public class TextState extends AbstractCartoonState implements IFState,
		Parcelable {
	public int textColor = Color.WHITE;

	public float textSize = 30f;

	public int strokeWidth = 8;

	public int strokeColor = 0xffff001c;

	public boolean italic = false;

	public boolean bold = false;

	public String text;

	public TextState() {
	}

	public TextState(final int tipo) {
		super(tipo);

	}

	public TextState(final int tipo, final long creationTime) {
		super(tipo, creationTime);

	}

	/**
	 * Reads must follow writeToParcel's order exactly: superclass data, textColor, textSize,
	 * strokeWidth, strokeColor, text, italic, bold. Swapping two reads would assign one field's
	 * value to another.
	 */
	protected TextState(final Parcel in) {
		super(in);
		this.textColor = in.readInt();
		this.textSize = in.readFloat();
		this.strokeWidth = in.readInt();
		this.strokeColor = in.readInt();
		this.text = in.readString();
		// Booleans travel as one byte each, written as 1 or 0, and any nonzero byte reads back as
		// true.
		this.italic = in.readByte() != 0;
		this.bold = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.textColor);
		dest.writeFloat(this.textSize);
		dest.writeInt(this.strokeWidth);
		dest.writeInt(this.strokeColor);
		dest.writeString(this.text);
		dest.writeByte((byte) (this.italic ? 1 : 0));
		dest.writeByte((byte) (this.bold ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android rebuilds TextState objects from a Parcel through this static CREATOR, which calls
	 * the protected constructor.
	 */
	public static final Creator<TextState> CREATOR = new Creator<TextState>() {
		@Override
		public TextState createFromParcel(final Parcel in) {
			return new TextState(in);
		}

		@Override
		public TextState[] newArray(final int size) {
			return new TextState[size];
		}
	};

	/**
	 * Text is compared by content, so equal strings held in separate objects count as the same.
	 */
	@Override
	public boolean equals(final IFState state) {
		if (state instanceof TextState) {
			final TextState textState = (TextState) state;
			if (super.equals(state)) {
				if (this.bold == textState.bold) {
					if (this.italic == textState.italic) {
						if (Objects.equals(this.text, textState.text)) {
							if (this.strokeColor == textState.strokeColor) {
								if (this.strokeWidth == textState.strokeWidth) {
									// textSize is a float compared with ==, so sizes that differ
									// only by rounding count as different.
									if (this.textSize == textState.textSize) {
										if (this.textColor == textState.textColor) {
											return true;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public IFState cloneState() {
		System.out.println("TextState.cloneState()");
		final TextState clone = new TextState(this.tipo,
				this.getCreationTime());
		this.copyProperties(clone);
		clone.textColor = this.textColor;
		clone.textSize = this.textSize;
		clone.strokeColor = this.strokeColor;
		clone.strokeWidth = this.strokeWidth;
		clone.bold = this.bold;
		clone.italic = this.italic;
		// Sharing the String reference is enough because Java strings are immutable.
		clone.text = this.text;
		System.out.println("TextState.cloneState() bold " + this.bold
				+ " italic : " + this.italic);
		return clone;
	}
}
