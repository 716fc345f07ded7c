/*
 * Sorts pointer events into a small fixed set of kinds for matching.
 */
package com.veltanix.manager

/** Kinds of pointer events; [OTHER] covers anything else. */
enum class PointerEventKind {
  PRESSED,
  RELEASED,
  DRAGGED,
  MOVED,
  WHEEL,
  OTHER
}
