package br.com.jalsavex.mylook.billing;

/**
 * Referencia de billing da versao antiga da tela de edicao, que apenas a constroi. O billing atual
 * e o InAppUtil.
 */
public class BillingUtil {

	/**
	 * Holds no state; building it has no effect at all.
	 */
	public BillingUtil() {
	}
}
