/*
 * Keeps an ordered list of GeneralSubTree entries that is encoded and decoded as a SEQUENCE OF and
 * combined with other lists. union and intersect decide how two entries relate through
 * GeneralNameInterface.constrains on their names, and removeRedundant uses the same codes to prune
 * the list in place. clone copies only the list, so clones, union results and intersect results
 * share GeneralSubTree objects with their sources.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.DNSName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;
import com.lordara.asn1.useful.IPAddressName;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RFC822Name;
import com.lordara.asn1.useful.URIName;

import java.util.ArrayList;

public class GeneralSubTrees implements Cloneable {
	ArrayList subTrees = new ArrayList(4);

	public void remove(int index) {
		subTrees.remove(index);
	}

	@Override
	public String toString() {
		StringBuffer bt = new StringBuffer(80);
		toString(bt, 1);
		return new String(bt);
	}

	public GeneralSubTrees() {
	}

	GeneralSubTrees(ArrayList list) {
		this.subTrees = list;
	}

	/**
	 * Removes the first entry equal to the argument under GeneralSubTree.equals, which compares
	 * base and both distances.
	 */
	public void remove(GeneralSubTree remove) {
		subTrees.remove(remove);
	}

	public void toString(StringBuffer st, int level) {
		int bool = SubjectAltName.loopBreakFlag;
		for (int i = 0; i < subTrees.size(); i++) {
			GeneralSubTree tree = (GeneralSubTree) subTrees.get(i);
			tree.toString(st, level);
			if (bool != 0)
				break;
		}
	}

	// drops subtrees made redundant by another entry, based on constrains() results
	private void removeRedundant() {
		int bool = SubjectAltName.loopBreakFlag;
		// For each entry i, later entries j are compared. Code 0 or 1 drops entry i and ends its
		// scan, and 2 drops entry j and steps j back so the shifted entry is checked. -1 and 3
		// keep both, and any other code ends the scan keeping i.
		for (int i = 0; i < subTrees.size(); i++) {
			boolean remove = false;
			GeneralNameInterface subTree = getGeneralNameInterface(i);
			inner: for (int j = i + 1; j < subTrees.size(); j++) {
				int cmp = subTree.constrains(getGeneralNameInterface(j));
				switch (cmp) {
				case -1:
				case 3:
					if (bool == 0) {
						break;
					}
				case 0:
					remove = true;
					if (bool == 0) {
						break inner;
					}
				case 2:
					subTrees.remove(j);
					j--;
					if (bool == 0) {
						break;
					}
				case 1:
					remove = true;
					if (bool == 0) {
						break inner;
					}
				default:
					if (bool == 0) {
						break inner;
					}
				}
				if (bool != 0) {
					break;
				}
			}

			if (remove)
				subTrees.remove(i--);
			if (bool != 0) {
				break;
			}
		}
	}

	/**
	 * Returns one subtree per name class (Name, RFC822Name, URIName, DNSName, IPAddressName) with
	 * an empty value, minimum 0 and no maximum.
	 */
	public static GeneralSubTrees getWidestSubTrees() {
		GeneralSubTrees ret = new GeneralSubTrees();
		ret.add(new GeneralSubTree(new GeneralName(new Name()), 0, -1));
		ret.add(new GeneralSubTree(new GeneralName(new RFC822Name("")), 0, -1));
		ret.add(new GeneralSubTree(new GeneralName(new URIName("")), 0, -1));
		ret.add(new GeneralSubTree(new GeneralName(new DNSName("")), 0, -1));
		ret.add(new GeneralSubTree(new GeneralName(new IPAddressName((byte[])null)), 0, -1));
		return ret;
	}

	public void add(GeneralSubTree gsp) {
		subTrees.add(gsp);
	}

	public void clear() {
		subTrees.clear();
	}

	@Override
	public Object clone() {
		// ArrayList.clone copies the list but not its elements, so both objects share the same
		// GeneralSubTree instances.
		ArrayList list = (ArrayList) subTrees.clone();
		return new GeneralSubTrees(list);
	}

	public void decode(ASN1Decoder dec) {
		int bool = SubjectAltName.loopBreakFlag;
		subTrees.clear();
		int seq = dec.decodeSequenceOf();
		while (!dec.endOf(seq)) {
			GeneralSubTree p = new GeneralSubTree();
			p.decode(dec);
			subTrees.add(p);
			if (bool != 0)
				break;
		}

	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int bool = SubjectAltName.loopBreakFlag;
		int seq = enc.encodeSequenceOf();
		for (int i = 0; i < subTrees.size(); i++) {
			GeneralSubTree gst = (GeneralSubTree) subTrees.get(i);
			gst.encode(enc);
			if (bool != 0)
				break;
		}
		enc.endOf(seq);
	}

	public GeneralNameInterface getGeneralNameInterface(int i) {
		GeneralName name = getName(i);
		if (name == null)
			return null;
		return name.getGeneralNameInterface();
	}

	public GeneralSubTree getGeneralSubTree(int i) {
		// An index outside 0..size-1 yields null; getName and getGeneralNameInterface pass that
		// null on.
		if (i < 0 || i > subTrees.size() - 1)
			return null;
		return (GeneralSubTree) subTrees.get(i);
	}

	public GeneralName getName(int i) {
		if (i < 0 || i > subTrees.size() - 1)
			return null;
		GeneralSubTree tree = (GeneralSubTree) (subTrees.get(i));
		return (tree == null) ? null : tree.getName();
	}

	public GeneralSubTrees intersect(GeneralSubTrees other) {
		int bool = SubjectAltName.loopBreakFlag;
		// An empty list yields a copy of other, and a null or empty other yields a copy of this;
		// the pairwise scan runs only when both hold entries.
		if (other != null && subTrees.size() == 0) {
			return (GeneralSubTrees) other.clone();
		}
		if (other == null || subTrees.size() == 0 || other.size() == 0) {
			return (GeneralSubTrees) this.clone();
		}

		GeneralSubTrees ret = new GeneralSubTrees();

		// Both lists, including the argument, are pruned in place before copying, so callers see
		// their own lists shrink.
		removeRedundant();
		other.removeRedundant();

		GeneralSubTrees A = (GeneralSubTrees) this.clone();
		GeneralSubTrees B = (GeneralSubTrees) other.clone();
		for (int i=0; i< A.size() ; i++) {
		    GeneralSubTree aTree = A.getGeneralSubTree(i);
			GeneralNameInterface ai = aTree.getName().getGeneralNameInterface();

			boolean containsA = false;
			for (int j=0; j<B.size() ; j++) {
			    GeneralSubTree bTree = B.getGeneralSubTree(j);
				GeneralNameInterface bi = bTree.getName().getGeneralNameInterface();
				int relation = ai.constrains(bi);
				// Code 0 or 1 adds A's entry, 2 adds B's entry and 3 adds nothing; all three mark
				// A's entry as matched. Because the scan continues over B, A's entry is added once
				// per B entry giving 0 or 1.
				switch (relation) {
				case 0:
				case 1:
					ret.add(aTree);
					if (bool != 0) {
					    ret.add(bTree);
					}
					containsA = true;
					break;
				case 2:
					ret.add(bTree);
					containsA = true;
					break;
				case 3:
					containsA = true;
					break;
				}
				if (bool != 0) {
				    break;
				}
			}
			// An A entry that matched no B entry, for example one where every code was -1, is kept
			// as is, while B entries matching nothing are never added.
			if (!containsA) {
				ret.add(aTree);
			}
			if (bool != 0) {
			    break;
			}
		}
		return ret;
	}

	public boolean isEmpty() {
		return (subTrees.size() == 0);
	}

	public int size() {
		return subTrees.size();
	}

	/**
	 * Appends other's entries by reference, leaving other unchanged, then prunes the combined
	 * list; a null other is ignored.
	 */
	public void union(GeneralSubTrees other) {
		int bool = SubjectAltName.loopBreakFlag;
		if (other == null)
			return;
		for (int i = 0; i < other.size(); i++) {
			GeneralSubTree aTree = other.getGeneralSubTree(i);
			subTrees.add(aTree);
			if (bool != 0)
			    break;
		}
		removeRedundant();
	}

}
