/*
 * Groups graph roots by the integer key the discriminator gives each, then runs the procedure
 * selected for that key on every root. The TreeMap visits groups in ascending key order, while
 * roots inside a group keep the order the collection gave them. For example, with keys 1, 0 and 1
 * on roots r1, r2 and r3, the run order is r2, then r1, then r3.
 */
package snitch.instrumentor.analyses;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Function;

import snitch.utils.Pair;
import snitch.utils.graph.Node;

public class RootDiscriminator<V> {
    private static class ComparablePair<E> extends Pair<Integer, E> implements Comparable<ComparablePair<E>> {
        public ComparablePair(Integer left, E right) {
            super(left, right);
        }

        @Override
        public int compareTo(ComparablePair<E> o) {
            return this.left() - o.left();
        }
    }

    private final Function<Node<V>, Integer> discriminator;
    Function<Integer, Consumer<Node<V>>> procedures;

    public RootDiscriminator(Function<Node<V>, Integer> discriminator, Function<Integer, Consumer<Node<V>>> procedures) {
        this.discriminator = discriminator;
        this.procedures = procedures;
    }

    public void discriminate(Collection<Node<V>> roots) {
        SortedMap<Integer, List<Node<V>>> sorted = new TreeMap<>();
        for (Node<V> root : roots) {
            int key = discriminator.apply(root);
            if (sorted.containsKey(key)) {
                sorted.get(key).add(root);
            } else {
                sorted.put(key, new LinkedList<>(List.of(root)));
            }
        }

        for (Map.Entry<Integer, List<Node<V>>> e : sorted.entrySet()) {
            final int key = e.getKey();
            for (Node<V> root : e.getValue()) {
                // The selector is called again for every root, not once per key.
                this.procedures.apply(key).accept(root);
            }
        }
    }
}
