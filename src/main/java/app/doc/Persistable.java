package app.doc;

import java.io.Serializable;

/**
 * Маркерный интерфейс сериализуемых объектов.
 */
public interface Persistable extends Serializable
{

}
