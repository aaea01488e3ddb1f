/*
 * Extends LinkedEntryMap with a HashMap from each key to its node, so key lookups go through the
 * hash map. putIfAbsent and remove keep that index in step with the nodes the parent adds and
 * removes.
 */
package zenvaria;

import java.util.HashMap;
import java.util.Map;

public class ZenvaRia<K, V> extends LinkedEntryMap<K, V>
{
  private final HashMap<K, LinkedEntryMap.Node<K, V>> entries = new HashMap<>();

  public boolean contains(K key)
  {
    return this.entries.containsKey(key);
  }

  @Override
  protected LinkedEntryMap.Node<K, V> findNode(K key)
  {
    return this.entries.get(key);
  }

  @Override
  public V putIfAbsent(K key, V value)
  {
    // An existing key keeps its value and that value is returned; otherwise addNode builds the
    // node, the index records it, and the method returns null.
    LinkedEntryMap.Node<K, V> node = findNode(key);
    if (node != null)
      return node.value;
    this.entries.put(key, addNode(key, value));
    return null;
  }

  @Override
  public V remove(K key)
  {
    V removed = super.remove(key);
    this.entries.remove(key);
    return removed;
  }

  // Returns the entry linked from the node stored for the key, not the key's own entry
  public Map.Entry<K, V> getEntry(K key)
  {
    if (contains(key))
      return this.entries.get(key).linkedEntry;
    return null;
  }
}
