// Stand-in for the telnetd fork's Ansi terminal (ANSI/VT220 keys), the base of the project's CVT220.
package net.wimpi.telnetd.io.terminal;

public class Ansi extends BasicTerminal
{
}
