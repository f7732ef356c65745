// Stand-in for the telnetd fork's Vt100 terminal (VT100 keys), the base of the project's CVT100.
package net.wimpi.telnetd.io.terminal;

public class Vt100 extends BasicTerminal
{
}
