/*
 * Moves values between TransferSectionInterface objects and the section and item records. The add
 * functions write a section named after the interface's section and let each transfer item append
 * its values to it. The read functions find that section by name and let each item read from it,
 * and when no section matches, each item falls back to its default read on the transaction.
 * sectionAdd and sectionRead work one level down inside a parent section, while configAdd and
 * configRead work on a top-level list such as ConfigSectionsRecord.sections.
 */
package com.garrolor.simplescana.data.config.configfile

import com.garrolor.simplescana.common.data.config.ConfigTransaction
import com.garrolor.simplescana.common.data.config.valuetypes.TransferSectionInterface

internal class TransferSection
{
    companion object {
        fun sectionAdd(self: TransferSectionInterface, section: ConfigSectionRecord)
        {
            val thisSection = ConfigSectionRecord();

            thisSection.section = self.section;
            self.transferItems.forEach(){
                it.sectionAdd(thisSection);
            }
            section.sections.add(thisSection);
        }

        fun sectionRead(self: TransferSectionInterface, transaction: ConfigTransaction, section: ConfigSectionRecord)
        {
            // find takes the first match, so if two child sections share a name, only the first is
            // read.
            val subSection = section.sections.find { it.section == self.section };

            if (subSection == null)
            {
                sectionReadDefault(self, transaction)
            } else
            {
                self.transferItems.forEach()
                { item ->
                    item.sectionRead(transaction, subSection);
                }
            }
        }

        fun sectionReadDefault(self: TransferSectionInterface, transaction: ConfigTransaction)
        {
            self.transferItems.forEach()
            { item ->
                item.sectionReadDefault(transaction);
            }
        }

        fun itemAdd(section: ConfigSectionRecord, key: String, value: String?)
        {
            // A null value writes no item, so itemAdd(section, "port", null) leaves items
            // unchanged and a later itemRead(section, "port") returns null.
            if (value == null)
            {
                return
            }

            val item = ConfigItemRecord().apply()
            {
                this.key = key
                this.value = value
            }
            section.items.add(item);
        }

        fun itemRead(section: ConfigSectionRecord, key: String): String?
        {
            // Returns null when no item has this key; when keys are duplicated, the item added
            // first wins.
            return section.items.find { it.key == key }?.value;
        }

        fun configAdd(sections: MutableList<ConfigSectionRecord>, transferSection: TransferSectionInterface)
        {
            val section = ConfigSectionRecord()

            section.section = transferSection.section;

            transferSection.transferItems.forEach() { transferItem ->
                transferItem.sectionAdd(section)
            }
            sections.add(section);
        }

        fun configRead(transaction: ConfigTransaction, sections: List<ConfigSectionRecord>, transferSection: TransferSectionInterface)
        {
            val section = sections.find { it.section == transferSection.section };
            if (section == null)
            {
                transferSection.transferItems.forEach() { transferItem ->
                    transferItem.sectionReadDefault(transaction)
                }
            }else
            {
                transferSection.transferItems.forEach() { transferItem ->
                    transferItem.sectionRead(transaction, section)
                }
            }
        }
    }
}
