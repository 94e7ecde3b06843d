/*
 * Declares ImageAdapter, a class with no fields or methods.
 */
package br.com.jalsavex.util.gallery;

public class ImageAdapter
{
}
