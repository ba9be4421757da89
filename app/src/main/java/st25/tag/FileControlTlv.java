/*
 * The constructor takes a tag byte and a length but keeps neither.
 */
package st25.tag;

public class FileControlTlv {
  public FileControlTlv(byte tag, int length) {
  }
}
