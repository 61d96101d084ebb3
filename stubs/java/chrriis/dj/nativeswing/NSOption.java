/*
 * Stand-in for DJ Native Swing's NSOption, which no registry serves: an option handed to a
 * native component when it is made. The stand-ins take none into account.
 */
package chrriis.dj.nativeswing;

public class NSOption {
}
