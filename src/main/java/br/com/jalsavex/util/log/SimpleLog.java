package br.com.jalsavex.util.log;

/**
 * Log simples de depuracao.
 */
public class SimpleLog {

	public static void write(String text) {
		// Goes to standard output, with no tag or level.
		System.out.println(text);
	}
}
