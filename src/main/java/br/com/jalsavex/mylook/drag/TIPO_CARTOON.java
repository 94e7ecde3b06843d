/*
 * Kinds of item that can be passed to IFDrawView.addBitmap.
 */
package br.com.jalsavex.mylook.drag;

public enum TIPO_CARTOON {
	PERUCA,
	CHAPEU,
	OCULOS,
	OLHO,
	BIGODE,
	NARIZ,
	BOCA,
	OUTROS,
	IMAGEM_EXTERNA,
	TATUAGEM;
}
