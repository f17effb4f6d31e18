/*
 * Keeps objects in a red-black tree ordered by compare, which picks a Comparators method from the
 * mode number given at construction; values that compare equal count as one key. add refuses an
 * equal key, put may replace the stored value, and removeFirst, removeLast and remove take out the
 * smallest value, the largest value or a matching value. Each insertion walks down by compare,
 * links a new node and calls fixAfterInsertion. Each deletion goes through deleteNode, which may
 * call fixAfterDeletion. Both fix-ups rebalance through rotateLeft and rotateRight, which may
 * replace root. size is kept by the public methods, not by deleteNode.
 */
package com.jalvovia.itinerary;

import java.util.ArrayList;
import java.util.List;

// Red-black tree whose ordering is chosen by mode.
public class BalancedTree {
    /**
     * Colours are stored as bytes. BLACK has no initializer, so it holds 0, which differs from
     * RED.
     */
    private static byte RED = 1;
    private static byte BLACK;
    public TreeNode root = null;
    public int size = 0;
    /**
     * Selects the comparison used by compare. put switches it briefly to another mode and sets it
     * back before returning.
     */
    public int mode;

    public BalancedTree(int mode) {
        this.mode = mode;
    }

    /**
     * Lifts node's right child into node's place and makes node its left child, so node must have
     * a right child. The child's former left subtree becomes node's right subtree. root is updated
     * when node had no parent. The in-order sequence of values is unchanged.
     */
    private void rotateLeft(TreeNode node) {
        TreeNode temp = node.right;
        node.right = temp.left;
        // Parent links must follow every child change, because the fix-up loops climb through
        // parent.
        if (temp.left != null) {
            temp.left.parent = node;
        }

        temp.parent = node.parent;
        if (node.parent == null) {
            this.root = temp;
        } else if (node.parent.left == node) {
            node.parent.left = temp;
        } else {
            node.parent.right = temp;
        }

        temp.left = node;
        node.parent = temp;
    }

    /**
     * Mirror of rotateLeft: the left child rises, node becomes its right child, and the child's
     * former right subtree becomes node's left subtree.
     */
    private void rotateRight(TreeNode node) {
        TreeNode temp = node.left;
        node.left = temp.right;
        if (temp.right != null) {
            temp.right.parent = node;
        }

        temp.parent = node.parent;
        if (node.parent == null) {
            this.root = temp;
        } else if (node.parent.right == node) {
            node.parent.right = temp;
        } else {
            node.parent.left = temp;
        }

        temp.right = node;
        node.parent = temp;
    }

    /**
     * Binary search from root using compare. Returns the first node whose value compares equal, or
     * null. Under a mode that compare does not know, every comparison is 0, so the root itself is
     * returned.
     */
    private TreeNode findNode(Object object) {
        TreeNode temp = this.root;
        while (temp != null) {
            int cmp = this.compare(object, temp.value);
            if (cmp == 0) {
                return temp;
            }
            temp = cmp < 0 ? temp.left : temp.right;
        }

        return null;
    }

    /**
     * Restores the red-black rules after a new leaf is linked. node is coloured red. While its
     * parent is red, a red uncle causes a recolour and the check moves two levels up. Otherwise
     * one or two rotations around the grandparent end the loop. A red parent cannot be the black
     * root, so a grandparent exists whenever the loop body runs.
     */
    private void fixAfterInsertion(TreeNode node) {
        node.color = RED;

        while (node != null && node.parent != null && node.parent.color == RED) {
            TreeNode temp;
            // Parent is a left child, so the uncle is the grandparent's right child.
            if (node.parent == node.parent.parent.left) {
                temp = node.parent.parent.right;
                if (temp != null && temp.color == RED) {
                    node.parent.color = BLACK;
                    temp.color = BLACK;
                    node.parent.parent.color = RED;
                    node = node.parent.parent;
                    continue;
                }

                // Inner child: rotating the parent first turns this into the outer case, with node
                // now the former parent.
                if (node == node.parent.right) {
                    node = node.parent;
                    this.rotateLeft(node);
                }

                // After this recolour and the rotation, the old parent is the black top of the
                // subtree, so the loop condition fails on the next check.
                node.parent.color = BLACK;
                node.parent.parent.color = RED;
                if (node.parent.parent != null) {
                    this.rotateRight(node.parent.parent);
                }
            } else {
                temp = node.parent.parent.left;
                if (temp != null && temp.color == RED) {
                    node.parent.color = BLACK;
                    temp.color = BLACK;
                    node.parent.parent.color = RED;
                    node = node.parent.parent;
                    continue;
                }

                if (node == node.parent.left) {
                    node = node.parent;
                    this.rotateRight(node);
                }

                node.parent.color = BLACK;
                node.parent.parent.color = RED;
                if (node.parent.parent != null) {
                    this.rotateLeft(node.parent.parent);
                }
            }
        }

        // The root must be black. This also undoes the red set when a recolour climbed up to the
        // root.
        this.root.color = BLACK;
    }

    /**
     * Removes the extra black left by unlinking a black node. The walk starts at node, which is
     * either the child that took the removed node's place or the removed leaf itself, still
     * linked. Each pass looks at the sibling temp. A red sibling is rotated up so that the new
     * sibling is black. A sibling whose two children are black (null counts as black) is made red,
     * and the deficit moves to the parent. Otherwise one or two rotations settle it, and node is
     * set to root to stop. Colouring node black at the end absorbs the extra black when node is
     * red.
     */
    private void fixAfterDeletion(TreeNode node) {
        while (node != this.root && node.color == BLACK) {
            TreeNode temp;
            if (node == node.parent.left) {
                temp = node.parent.right;
                if (temp != null && temp.color == RED) {
                    temp.color = BLACK;
                    node.parent.color = RED;
                    this.rotateLeft(node.parent);
                    temp = node.parent.right;
                }

                if ((temp.left == null || temp.left.color == BLACK) && (temp.right == null || temp.right.color == BLACK)) {
                    temp.color = RED;
                    node = node.parent;
                    continue;
                }

                // Near nephew red, far nephew black: rotating the sibling right makes the far side
                // red, which the final step needs.
                if (temp.right == null || temp.right.color == BLACK) {
                    if (temp.left != null) {
                        temp.left.color = BLACK;
                    }

                    temp.color = RED;
                    this.rotateRight(temp);
                    temp = node.parent.right;
                }

                // The sibling takes the parent's colour and the parent and far nephew turn black,
                // so the rotation keeps black heights on both sides.
                temp.color = node.parent.color;
                node.parent.color = BLACK;
                if (temp.right != null) {
                    temp.right.color = BLACK;
                }

                this.rotateLeft(node.parent);
                node = this.root;
            } else {
                temp = node.parent.left;
                if (temp != null && temp.color == RED) {
                    temp.color = BLACK;
                    node.parent.color = RED;
                    this.rotateRight(node.parent);
                    temp = node.parent.left;
                }

                if ((temp.right == null || temp.right.color == BLACK) && (temp.left == null || temp.left.color == BLACK)) {
                    temp.color = RED;
                    node = node.parent;
                    continue;
                }

                if (temp.left == null || temp.left.color == BLACK) {
                    if (temp.right != null) {
                        temp.right.color = BLACK;
                    }

                    temp.color = RED;
                    this.rotateLeft(temp);
                    temp = node.parent.left;
                }

                temp.color = node.parent.color;
                node.parent.color = BLACK;
                if (temp.left != null) {
                    temp.left.color = BLACK;
                }

                this.rotateRight(node.parent);
                node = this.root;
            }
        }

        node.color = BLACK;
    }

    /**
     * Follows right links to the largest value. Returns null on an empty tree.
     */
    private TreeNode maximumNode() {
        TreeNode temp = this.root;
        if (temp != null) {
            while (temp != null && temp.right != null) {
                temp = temp.right;
            }
        }

        return temp;
    }

    /**
     * Unlinks one node. With two children, the in-order successor's value is copied into node, and
     * the successor, which has no left child, is unlinked instead. The node object that held a
     * value can therefore change.
     */
    private void deleteNode(TreeNode node) {
        if (node.left != null && node.right != null) {
            TreeNode successor = node.right;

            while (successor.left != null) {
                successor = successor.left;
            }

            node.value = successor.value;
            node = successor;
        }

        TreeNode child;
        if (node.left != null) {
            child = node.left;
        } else {
            child = node.right;
        }

        // The only child is spliced into node's place. The fix-up starts from that child only when
        // a black node left the tree.
        if (child != null) {
            child.parent = node.parent;
            if (node.parent == null) {
                this.root = child;
            } else if (node == node.parent.left) {
                node.parent.left = child;
            } else {
                node.parent.right = child;
            }

            if (node.color == BLACK) {
                this.fixAfterDeletion(child);
            }
        } else if (node.parent == null) {
            this.root = null;
        } else {
            // A black leaf is fixed up while still linked, so fixAfterDeletion can reach its
            // parent and sibling. It is detached afterwards.
            if (node.color == BLACK) {
                this.fixAfterDeletion(node);
            }

            if (node == node.parent.left) {
                node.parent.left = null;
            } else {
                node.parent.right = null;
            }
        }

    }

    /**
     * Follows left links to the smallest value. Returns null on an empty tree.
     */
    private TreeNode minimumNode() {
        TreeNode temp = this.root;
        if (temp != null) {
            while (temp != null && temp.left != null) {
                temp = temp.left;
            }
        }

        return temp;
    }

    /**
     * Maps mode to a Comparators method and casts both objects to the type it needs: 1 parses each
     * object's toString as an int, 2 takes IntPair2, 6 Candidate, 7 Chain, 9, 15 and 16 Journey
     * with three different comparators, and 12 Segment. Any other mode returns 0, so every value
     * equals every other and the tree holds at most one node. Under mode 1, a toString that is not
     * an integer makes parseInt throw NumberFormatException.
     */
    public int compare(Object object1, Object object2) {
        if (this.mode == 1) {
            return Comparators.compareInts(Integer.parseInt(object1.toString()), Integer.parseInt(object2.toString()));
        } else if (this.mode == 2) {
            return Comparators.compareSlots((IntPair2) object1, (IntPair2) object2);
        } else {
            if (this.mode == 6) {
                return Comparators.compareWrappers((Candidate) object1, (Candidate) object2);
            } else if (this.mode == 7) {
                return Comparators.compareSequences((Chain) object1, (Chain) object2);
            } else if (this.mode == 9) {
                return Comparators.compareSegments((Journey) object1, (Journey) object2);
            } else if (this.mode == 12) {
                return Comparators.compareFares((Segment) object1, (Segment) object2);
            } else if (this.mode == 15) {
                return Comparators.compareSegmentNames((Journey) object1, (Journey) object2);
            } else {
                return this.mode == 16 ? Comparators.compareSegmentCodes((Journey) object1, (Journey) object2) : 0;
            }
        }
    }

    /**
     * Inserts value unless a stored value compares equal. In that case it returns false and leaves
     * the tree and size unchanged.
     */
    public Boolean add(Object value) {
        if (this.root == null) {
            this.root = new TreeNode(value, null);
            this.root.color = BLACK;
            ++this.size;
            return true;
        } else {
            TreeNode node = this.root;

            int cmp;
            // Inside the loop cmp is never 0, so one of the two branches always runs and the walk
            // keeps descending.
            while ((cmp = this.compare(value, node.value)) != 0) {
                if (cmp < 0) {
                    if (node.left == null) {
                        node.left = new TreeNode(value, node);
                        this.fixAfterInsertion(node.left);
                        ++this.size;
                        return true;
                    }

                    node = node.left;
                } else if (cmp > 0) {
                    if (node.right == null) {
                        node.right = new TreeNode(value, node);
                        this.fixAfterInsertion(node.right);
                        ++this.size;
                        return true;
                    }

                    node = node.right;
                }
            }

            return false;
        }
    }

    /**
     * Returns the largest value under compare, or null when the tree is empty.
     */
    public Object last() {
        TreeNode node = this.maximumNode();
        return node != null ? node.value : null;
    }

    // On an equal key the stored value is replaced unless, under the given mode,
    // the new object does not rank below it; then the new object is returned.
    public Object put(Object object, int mode) {
        if (this.root != null) {
            TreeNode temp = this.root;
            TreeNode newNode;

            while (true) {
                int cmp;
                if ((cmp = this.compare(object, temp.value)) == 0) {
                    // Tie-break under a second ordering. For example, with this.mode 9 and mode 15
                    // given, two Journeys equal under mode 9 are compared under mode 15. When mode
                    // equals this.mode, no second comparison runs and the value is replaced.
                    if (this.mode != mode) {
                        int temp1 = this.mode;
                        this.mode = mode;
                        int cmp1 = this.compare(object, temp.value);
                        // this.mode is restored before any return, because compare reads it on
                        // every call.
                        this.mode = temp1;
                        if (cmp1 >= 0) {
                            // The argument is handed back and the tree and size are left as they
                            // were.
                            return object;
                        }
                    }

                    Object oldObject = temp.value;
                    temp.value = object;
                    // Replacing the value in place keeps the node's position and colour, so no
                    // rebalance or size change is needed.
                    return oldObject;
                }

                if (cmp < 0) {
                    if (temp.left == null) {
                        temp.left = new TreeNode(object, temp);
                        newNode = temp.left;
                        break;
                    }

                    temp = temp.left;
                } else if (cmp > 0) {
                    if (temp.right == null) {
                        temp.right = new TreeNode(object, temp);
                        newNode = temp.right;
                        break;
                    }

                    temp = temp.right;
                }
            }

            this.fixAfterInsertion(newNode);
        } else {
            this.root = new TreeNode(object, null);
            this.root.color = BLACK;
        }

        // size grows only here, after a new node is linked. null tells the caller the key was new.
        ++this.size;
        return null;
    }

    /**
     * Appends the subtree's values in ascending order. Recursion depth equals the tree height,
     * which the balancing keeps logarithmic in size.
     */
    public void collectInOrder(TreeNode node, List<Object> list) {
        if (node != null) {
            this.collectInOrder(node.left, list);
            list.add(node.value);
            this.collectInOrder(node.right, list);
        }

    }

    /**
     * Removes and returns the largest value, or returns null on an empty tree.
     */
    public Object removeLast() {
        TreeNode node = this.maximumNode();
        if (node == null) {
            return null;
        } else {
            Object value = node.value;
            this.deleteNode(node);
            --this.size;
            return value;
        }
    }

    /**
     * Returns the stored value, which compares equal to the argument but may be a different
     * object. Returns null when nothing matches.
     */
    public Object remove(Object value) {
        TreeNode node = this.findNode(value);
        if (node == null) {
            return null;
        } else {
            Object foundValue = node.value;
            this.deleteNode(node);
            --this.size;
            return foundValue;
        }
    }

    /**
     * Removes and returns the smallest value, or returns null on an empty tree.
     */
    public Object removeFirst() {
        TreeNode node = this.minimumNode();
        if (node == null) {
            return null;
        } else {
            Object value = node.value;
            this.deleteNode(node);
            --this.size;
            return value;
        }
    }

    /**
     * Returns a new ArrayList of all values in ascending order, typed as Object, with capacity
     * preset to size.
     */
    public Object toList() {
        List<Object> list = new ArrayList<>(this.size);
        this.collectInOrder(this.root, list);
        return list;
    }

}
