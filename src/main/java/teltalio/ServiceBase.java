/*
 * Declares an empty abstract base class with no members.
 */
package teltalio;

public abstract class ServiceBase
{
}
