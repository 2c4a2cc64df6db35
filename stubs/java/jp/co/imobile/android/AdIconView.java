// Stand-in for the i-mobile ad network's icon view: the type only.
package jp.co.imobile.android;

public class AdIconView {
}
