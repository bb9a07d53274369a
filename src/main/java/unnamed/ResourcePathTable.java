/*
 * Answers resource lookups by id: id 1 maps to /ui/survdist.bin with type 4, and every other id
 * gets a null path and type 5.
 */
package unnamed;

public final class ResourcePathTable extends ResourceTable {
   public final String getResourcePath(int id) {
      switch(id) {
      case 1:
         return "/ui/survdist.bin";
      default:
         return null;
      }
   }

   public final int getResourceType(int id) {
      switch(id) {
      case 1:
         return 4;
      default:
         return 5;
      }
   }
}
