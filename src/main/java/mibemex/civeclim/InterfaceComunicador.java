/*
 * Callbacks that ExtracFragment invokes on its host activity to request extraction, connection and
 * disconnection.
 */
package mibemex.civeclim;

public interface InterfaceComunicador {
    public void DialogoIntervalo();
    public void DialogoTiempo();
    public void ExtraerBT();
    public void desconectarBT();
    public void dispositivoBT(int posicion);
    public void Configurar(String nombre);
    public void TipoSuelo(int tipo);

}
