/*
 * Lists the three ways an export can reach the user.
 */
package app.action;

public enum ExportType
{
  Export,
  Share,
  Send,
}
