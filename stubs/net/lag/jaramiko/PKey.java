// Stand-in for jaramiko's PKey (an SSH private host key): only the type that SSHServerSocket names.
package net.lag.jaramiko;

public abstract class PKey
{
}
