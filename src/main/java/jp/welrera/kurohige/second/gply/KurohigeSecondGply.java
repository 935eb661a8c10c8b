/*
 * Subclasses KurohigeSecond without changes, so this package gets its own class with only
 * inherited behaviour.
 */
package jp.welrera.kurohige.second.gply;

import jp.obreto.kurohige.second.KurohigeSecond;

public class KurohigeSecondGply extends KurohigeSecond{


}
