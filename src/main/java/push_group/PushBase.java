/*
 * Declares an empty abstract type with no members.
 */
package push_group;

public abstract class PushBase {
}
