package com.selvevio.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Font;

/**
 * Holds GUI-wide state (the application logic, the text tab folder and fonts), shared through one
 * lazily created instance.
 */
public class GuiLogicAndAdditionalWindows {

	private static GuiLogicAndAdditionalWindows this_obj;

	public ApplicationLogic al;

	public CTabFolder cTabFolderText = null;

	public Font textInfoFont = null;

	protected Font logFont = null;

	/**
	 * Private, so instances come only from getInstance; the constructor also registers itself as
	 * the shared instance.
	 */
	private GuiLogicAndAdditionalWindows() {
		this_obj = this;
	}

	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static GuiLogicAndAdditionalWindows getInstance() {
		if (this_obj == null) {
			this_obj = new GuiLogicAndAdditionalWindows();
		}

		return this_obj;
	}



	// Maps an article number to the file name of its module image.
	public String getModuleImage(String artNo) {

		// Every path below overwrites this, so the method never returns an empty string.
		String key = "";

		if (artNo != null) {

			// Branches are tried top to bottom and the first match wins. More specific article
			// numbers must therefore stay above any prefix test that would also match them.
			// Matching is case-sensitive and does not trim, so "ms416229m" or a trailing space
			// falls through to not_available.jpg.
			if (artNo.equals("MS416304MA") || artNo.equals("MS416304MB")
					|| artNo.startsWith("MS416206MA")
					|| artNo.startsWith("MS416206MB")
					|| artNo.equals("MS416162MA")
					|| artNo.equals("MS416162MA2")
					|| artNo.equals("MS416162MB")
					|| artNo.equals("MS416162MB2")) {
				// The MA and MB prefix tests must stay ahead of the a3.jpg branch, whose
				// startsWith("MS416206M") would otherwise claim them. For example, "MS416206MA-L2"
				// gets q.jpg while "MS416206M-X" gets a3.jpg.
				key = "q.jpg";
			} else if(   artNo.equals("MS416181MB-L4")
					|| artNo.equals("MS416181MA-L4")
					|| artNo.equals("MS416181MB-L3")
					|| artNo.equals("MS416181MA-L3")
					|| artNo.equals("MS416181MB-L2")
					|| artNo.equals("MS416181MA-L2")
					|| artNo.equals("MS416181MB")
					|| artNo.equals("MS416181MA")
					|| artNo.equals("MS416514M")
					|| artNo.equals("MS416305M")
					|| artNo.equals("MS416304M")
					|| artNo.equals("MS416303M")
					|| artNo.equals("MS416184M")
					|| artNo.equals("MS416183M")
					|| artNo.equals("MS416182M")
					|| artNo.equals("MS416166M")
					|| artNo.equals("MS416166M2")
					|| artNo.equals("MS416165M")
					|| artNo.equals("MS416165M2")
					|| artNo.equals("MS416164M")
					|| artNo.equals("MS416164M2")
					|| artNo.equals("MS416162M")
					|| artNo.equals("MS416162M2")
					|| artNo.equals("MS416161M")
					|| artNo.equals("MS416161M2")
					|| artNo.equals("MS416519M")
					|| artNo.equals("MS415180MR")
					|| artNo.equals("MS415181MR")
					|| artNo.startsWith("MS416107M")
					|| artNo.equals("MS416180M")
					|| artNo.equals("MS416181M")
					|| artNo.equals("MS416180MR")
					|| artNo.equals("MS416181MR")
					|| artNo.startsWith("MS416206M")
					|| artNo.startsWith("MS416208M")
					|| artNo.equals("MS416518M")
					|| artNo.equals("MS416150M")
				) {
				key = "a3.jpg";
			} else if (artNo.equals("MS416235MA")
					|| artNo.equals("MS416235MB")
					|| artNo.equals("MS416362MA")
					|| artNo.equals("MS416362MB")) {
				// This must come before the f.jpg branch, which tests startsWith("MS416235M") and
				// would otherwise take MS416235MA and MS416235MB.
				key = "f3.jpg";
			} 
			
			else if (artNo.equals("MS416229M")) {
				key = "a1.jpg";
			} else if (artNo.startsWith("MS416228M")) {
				key = "a2.jpg";
			} 
			else if (artNo.startsWith("MS41522")) {
				// This is a bare prefix test, so any number starting with MS41522, such as
				// "MS415228M", lands here because no earlier branch matches that stem.
				key = "b.jpg";
			} 
			else if (artNo.equals("MS416004M")) {
				key = "c.jpg";
			} else if (artNo.equals("MS416005M")
					|| artNo.equals("MS416005M-24")) {
				key = "c1.jpg";
			} else if (artNo.equals("MS416020")) {
				key = "d.jpg";
			}
			else if (artNo.equals("MS416217M") || artNo.equals("MS416234M")
					|| artNo.equals("MS416216M") || artNo.startsWith("MS416230M")
					|| artNo.equals("MS416205M") || artNo.startsWith("MS416363M")
					|| artNo.equals("MS416270M")) {
				key = "e.jpg";
			}
			else if (artNo.equals("MS416160M") || artNo.equals("MS416160M2")
					|| artNo.startsWith("MS416236M")
					|| artNo.equals("MS416215M")
					|| artNo.startsWith("MS416231M")
					|| artNo.startsWith("MS416361M") || artNo.equals("MS416362M")
					|| artNo.startsWith("MS416364M")
					|| artNo.equals("MS416360M")
					|| artNo.startsWith("MS416235M")
					|| artNo.equals("MS416271M")
					|| artNo.equals("MS416274M")) {
				key = "f.jpg";
			}
			else if (artNo.equals("MS416238M")) {
				key = "f1.jpg";
			} else if (artNo.equals("MS416239M")) {
				key = "f2.jpg";
			} else if (artNo.equals("MS416020-B")) {
				key = "g.jpg";
			}
			else if (artNo.equals("MS416040M")) {
				key = "h.jpg";
			}
			else if (artNo.equals("MS416050") || artNo.equals("MS416051")) {
				key = "i.jpg";
			}
			else if (artNo.equals("MS416110M") || artNo.equals("MS416223M")
					|| artNo.startsWith("MS416224M")
					|| artNo.equals("MS416226M")
					|| artNo.equals("MS416301M") || artNo.equals("MS416300M")
					|| artNo.equals("MS416163M") || artNo.equals("MS416163M2")
					|| artNo.equals("MS416105M") || artNo.startsWith("MS416108M")
					|| artNo.equals("MS416111M") || artNo.equals("MS416111M-L1")
					|| artNo.equals("MS416111M-L2")
					|| artNo.startsWith("MS416207M")) {
				key = "j.jpg";
			} else if (artNo.equals("MS416413MU22")
					|| artNo.equals("MS416412MU22")
					|| artNo.equals("MS416412M-22")
					|| artNo.equals("MS416411MU22")
					|| artNo.equals("MS416411ML22")
					|| artNo.equals("MS416410MU22")
					|| artNo.equals("MS416410ML22")
					|| artNo.startsWith("MS416410M-22")
					|| artNo.startsWith("MS416411M-22")
					|| artNo.equals("MS416413M-22")
					|| artNo.equals("MS416416M-22")
					|| artNo.equals("MS416417M-22")) {
				key = "k.jpg";
			} else if (artNo.equals("MS416414M-22")
					|| artNo.equals("MS416415M-22")) {
				key = "k1.jpg";
			} else if (artNo.startsWith("MS416453M")) {
				key = "l.jpg";
			} else if (artNo.equals("MS416460MR")) {
				key = "m.jpg";
			}
			else if (artNo.equals("MS416595MR") || artNo.equals("MS416594MR")
					|| artNo.equals("MS416592MR") || artNo.equals("MS416591MR")
					|| artNo.equals("MS416590MR") || artNo.equals("MS416599M")
					|| artNo.equals("MS416598M") || artNo.equals("MS416592M")
					|| artNo.equals("MS416499MR")
					|| artNo.equals("MS416498MR")
					|| artNo.equals("MS416497MR")
					|| artNo.equals("MS416489MR")
					|| artNo.equals("MS416497MR")
					|| artNo.equals("MS416498MR")
					|| artNo.equals("MS416499MR")
					|| artNo.equals("MS416488MR")
					|| artNo.equals("MS416486MR")
					|| artNo.equals("MS416552M")
					|| artNo.equals("MS416399M")
					|| artNo.equals("MS416390M")
					|| artNo.equals("MS416386M")
					|| artNo.equals("MS416387M")
					|| artNo.equals("MS416388M")
					|| artNo.equals("MS416389M")
					|| artNo.equals("MS416504M")
					|| artNo.equals("MS416563M")
					|| artNo.equals("MS416568M")
					|| artNo.equals("MS416592M")
					|| artNo.equals("MS416484MR")
					|| artNo.equals("MS416483MR")
					|| artNo.equals("MS416482MR")
					|| artNo.equals("MS416480MR")
					|| artNo.equals("MS416595M")
					|| artNo.equals("MS416594M")
					|| artNo.equals("MS416591M")
					|| artNo.equals("MS416590M")
					|| artNo.equals("MS416554M")
					|| artNo.equals("MS416550M")
					|| artNo.equals("MS416586M")
					|| artNo.equals("MS416585M")
					|| artNo.equals("MS416584M")
					|| artNo.equals("MS416587M")
					|| artNo.equals("MS416589M")
					|| artNo.equals("MS416561M")
					|| artNo.equals("MS416562M")
					|| artNo.equals("MS416564M")
					|| artNo.equals("MS416590M")
					|| artNo.equals("MS416481MR")
					|| artNo.equals("MS416557M")
					|| artNo.equals("MS416567M")
					|| artNo.equals("MS416565M")
					|| artNo.equals("MS416566M")) {
				key = "n.jpg";
			}
			else if (artNo.equals("MS416651M")) {
				key = "n1.jpg";
			}
			else if (artNo.equals("MS418360M")) {
				key = "o.jpg";
			} else if (artNo.startsWith("MS416400M")
					|| artNo.startsWith("MS414113M")
					|| artNo.startsWith("MS416122M")) {
				key = "o1.jpg";
			} else if (artNo.startsWith("MS416402M")) {
				key = "o2.jpg";
			} else if (artNo.startsWith("MS416405M")) {
				key = "o3.jpg";
			} else if (artNo.startsWith("MS416408M")) {
				key = "o4.jpg";
			} else if (artNo.startsWith("MS418361M")) {
				key = "o5.jpg";
			} else if (artNo.startsWith("MS418400M")) {
				key = "o6.jpg";
			} else if (artNo.startsWith("MS414133M")) {
				key = "o7.jpg";
			} else if (artNo.startsWith("MS414143M")) {
				key = "o8.jpg";
			} else if (artNo.startsWith("MS418829M")) {
				key = "o9.jpg";
			} else if (artNo.startsWith("MS414123M")) {
				key = "o10.jpg";
			} else if (artNo.equals("MS416461MR")) {
				key = "p.jpg";
			}
			else if (artNo.startsWith("MS416590MB-L")
					|| artNo.startsWith("MS416590MA-L")
					|| artNo.equals("MS416570MA")
					|| artNo.equals("MS416570MB") || artNo.equals("MS416574MA")
					|| artNo.equals("MS416574MB")
					|| artNo.equals("MS416567MA")
					|| artNo.equals("MS416567MB") || artNo.equals("MS416567MA-L2")
					|| artNo.equals("MS416567MB-L2") || artNo.equals("MS416575MA")
					|| artNo.equals("MS416575MB") || artNo.equals("MS416575MA-L4")
					||
					artNo.equals("MS416575MB-L4") || artNo.equals("MS416576MA")
					|| artNo.equals("MS416576MB")
			) {
				// The n.jpg branch above matches only exact numbers like "MS416590M", so suffixed
				// variants such as "MS416590MB-L2" still reach this branch.
				key = "q1.jpg";
			} else if (artNo.equals("MS416104M")) {
				key = "q2.jpg";
			} else if (artNo.startsWith("MS416195M")) {
				key = "r.jpg";
			} else if (artNo.equals("MS416170M") || artNo.equals("MS415170M")) {
				key = "s.jpg";
			} else if (artNo.equals("MS416171M") || artNo.equals("MS415171M")
					|| artNo.equals("MS415190M") || artNo.equals("MS415199M")) {
				key = "s1.jpg";
			} else if (artNo.equals("MS416242M")) {
				key = "t.jpg";
			} else if (artNo.equals("MS416440M")) {
				key = "tdm_chassis.jpg";
			} else if (artNo.equals("unknown")) {
				// The literal "unknown" gets its own image, distinct from unmatched numbers.
				key = "unknown.jpg";
			}
			
			else {
				// Any article number not listed above falls back to the generic image.
				key = "not_available.jpg";
			}
		} else {
			// A null article number gets the same fallback as an unmatched one, so callers always
			// receive a file name.
			key = "not_available.jpg";
		}

		return key;

	}

}
