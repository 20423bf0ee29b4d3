/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package ir.jalvario.khatmo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="ir.jalvario.khatmo.permission.C2D_MESSAGE";
  }
}
