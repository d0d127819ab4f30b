/*
 * Package-private final class that declares no members.
 */
package com.elvalio.itelmobiledialer.ims;

final class ImagePicker {
}
