// Stand-in for the Umeng update SDK: written from this app's calls only.
package com.umeng.update;

/**
 * Describes an available update. The stand-in never offers one, so none is ever made.
 */
public class UpdateResponse {
}
