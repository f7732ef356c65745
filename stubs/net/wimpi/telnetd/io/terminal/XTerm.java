// Stand-in for the telnetd fork's XTerm terminal (xterm keys), the base of the project's CXterm.
package net.wimpi.telnetd.io.terminal;

public class XTerm extends BasicTerminal
{
}
