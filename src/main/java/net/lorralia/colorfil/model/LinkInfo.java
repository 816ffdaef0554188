/*
 * Plain pair of strings for a link and its image.
 */
package net.lorralia.colorfil.model;

public class LinkInfo {
    public String link;
    public String linkImage;

    public LinkInfo() {

    }
}
