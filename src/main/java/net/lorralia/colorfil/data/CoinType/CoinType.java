/*
 * Declares an empty class with no fields, constructors or methods.
 */
package net.lorralia.colorfil.data.CoinType;

public class CoinType {
}
